/*
 * Exposes NetworkModule.provideABTrustApi to Dagger. get() obtains a Retrofit from the stored
 * provider and passes it to the module's singleton INSTANCE, which returns the API.
 */
package com.priletec.app.di;

import com.priletec.app.data.remote.api.ABTrustApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideABTrustApiFactory implements Factory<ABTrustApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideABTrustApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ABTrustApi get() {
    // Retrofit is resolved on each call, so the API object comes from whatever Retrofit the
    // provider gives at that moment.
    return provideABTrustApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideABTrustApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideABTrustApiFactory(retrofitProvider);
  }

  public static ABTrustApi provideABTrustApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideABTrustApi(retrofit));
  }
}
