/*
 * Exposes NetworkModule.provideWalletApi to Dagger. get() asks the held provider for a Retrofit
 * and forwards it to the module's singleton INSTANCE.
 */
package com.priletec.app.di;

import com.priletec.app.data.remote.api.WalletApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideWalletApiFactory implements Factory<WalletApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideWalletApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WalletApi get() {
    // Retrofit is fetched per call, so separate get() calls each go through the module method.
    return provideWalletApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideWalletApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideWalletApiFactory(retrofitProvider);
  }

  public static WalletApi provideWalletApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException rather than let a null API reach an
    // injection site.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWalletApi(retrofit));
  }
}
