/*
 * Dagger factory that exposes NetworkModule.provideRetrofit as a Factory<Retrofit>: create()
 * stores the two providers, get() pulls a client and a Gson from them and hands both to the static
 * provideRetrofit, which calls the Kotlin object through NetworkModule.INSTANCE. The factory
 * itself caches nothing.
 */
package com.priletec.app.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Supplies Retrofit from the NetworkModule method; both providers are asked again on every get(),
 * client first.
 */
public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  /**
   * Held as providers rather than values, so the factory can exist before either dependency is
   * built; nothing is resolved until get().
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // If the module method returns null, this throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit(okHttpClient, gson));
  }
}
