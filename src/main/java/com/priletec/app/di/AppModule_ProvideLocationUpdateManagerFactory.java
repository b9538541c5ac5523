/*
 * Exposes AppModule.provideLocationUpdateManager to Dagger. Four providers (Context,
 * LocationService, UserApi and TokenManager) are stored at construction. Each get() resolves all
 * four and forwards them to the module's singleton INSTANCE. The result then passes through a
 * not-null check before being returned.
 */
package com.priletec.app.di;

import android.content.Context;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.data.remote.api.UserApi;
import com.priletec.app.util.LocationService;
import com.priletec.app.util.LocationUpdateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideLocationUpdateManagerFactory implements Factory<LocationUpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public AppModule_ProvideLocationUpdateManagerFactory(Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider, Provider<UserApi> userApiProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.contextProvider = contextProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.userApiProvider = userApiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public LocationUpdateManager get() {
    // The arguments are evaluated left to right, so the Context provider is called first and the
    // TokenManager provider last. A failure in an earlier provider stops the later ones from
    // running.
    return provideLocationUpdateManager(contextProvider.get(), locationServiceProvider.get(), userApiProvider.get(), tokenManagerProvider.get());
  }

  public static AppModule_ProvideLocationUpdateManagerFactory create(
      Provider<Context> contextProvider, Provider<LocationService> locationServiceProvider,
      Provider<UserApi> userApiProvider, Provider<TokenManager> tokenManagerProvider) {
    return new AppModule_ProvideLocationUpdateManagerFactory(contextProvider, locationServiceProvider, userApiProvider, tokenManagerProvider);
  }

  /**
   * Static entry point for callers that already hold the four collaborators; it goes through the
   * same module method and null check as get().
   */
  public static LocationUpdateManager provideLocationUpdateManager(Context context,
      LocationService locationService, UserApi userApi, TokenManager tokenManager) {
    // checkNotNullFromProvides turns a null result from the module method into a
    // NullPointerException here, rather than at the point where the manager is used.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLocationUpdateManager(context, locationService, userApi, tokenManager));
  }
}
