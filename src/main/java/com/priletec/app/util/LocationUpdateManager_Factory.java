/*
 * Produces LocationUpdateManager objects for Dagger from four dependencies: a Context, a
 * LocationService, a UserApi and a TokenManager. The factory keeps one provider per dependency.
 * get() resolves all four and passes them to newInstance, which calls the constructor in that same
 * argument order.
 */
package com.priletec.app.util;

import android.content.Context;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.data.remote.api.UserApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationUpdateManager_Factory implements Factory<LocationUpdateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public LocationUpdateManager_Factory(Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider, Provider<UserApi> userApiProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.contextProvider = contextProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.userApiProvider = userApiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public LocationUpdateManager get() {
    // Arguments are evaluated left to right, so the Context provider is queried first. Every call
    // builds a new manager rather than reusing one.
    return newInstance(contextProvider.get(), locationServiceProvider.get(), userApiProvider.get(), tokenManagerProvider.get());
  }

  public static LocationUpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider, Provider<UserApi> userApiProvider,
      Provider<TokenManager> tokenManagerProvider) {
    // create only stores the providers, so nothing is resolved until get() runs.
    return new LocationUpdateManager_Factory(contextProvider, locationServiceProvider, userApiProvider, tokenManagerProvider);
  }

  public static LocationUpdateManager newInstance(Context context,
      LocationService locationService, UserApi userApi, TokenManager tokenManager) {
    return new LocationUpdateManager(context, locationService, userApi, tokenManager);
  }
}
