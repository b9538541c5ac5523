/*
 * Exposes NetworkModule.provideNaviApi to Dagger. get() resolves a Retrofit from the held provider
 * and hands it to the module's singleton INSTANCE.
 */
package com.priletec.app.di;

import com.priletec.app.data.remote.api.NaviApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNaviApiFactory implements Factory<NaviApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideNaviApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NaviApi get() {
    // The Retrofit instance is requested anew on each call.
    return provideNaviApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideNaviApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideNaviApiFactory(retrofitProvider);
  }

  public static NaviApi provideNaviApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method yields null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNaviApi(retrofit));
  }
}
