/*
 * Exposes NetworkModule.provideRequestApi to Dagger. get() resolves a Retrofit from the stored
 * provider and passes it to the module's singleton INSTANCE to obtain the API.
 */
package com.priletec.app.di;

import com.priletec.app.data.remote.api.RequestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRequestApiFactory implements Factory<RequestApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideRequestApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RequestApi get() {
    // The provider is called on every invocation, so the API is built from the Retrofit current at
    // that moment.
    return provideRequestApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideRequestApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideRequestApiFactory(retrofitProvider);
  }

  public static RequestApi provideRequestApi(Retrofit retrofit) {
    // A null return from the module is turned into a NullPointerException by
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRequestApi(retrofit));
  }
}
