/*
 * Assigns a LocationUpdateManager and a TokenManager to an existing LocationForegroundService,
 * taking each from its Dagger provider. injectMembers fetches both values and passes them to
 * static setters. Those setters write the fields directly, which is why the fields need package
 * access.
 */
package com.priletec.app.util;

import com.priletec.app.data.local.preferences.TokenManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationForegroundService_MembersInjector implements MembersInjector<LocationForegroundService> {
  private final Provider<LocationUpdateManager> locationUpdateManagerProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public LocationForegroundService_MembersInjector(
      Provider<LocationUpdateManager> locationUpdateManagerProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.locationUpdateManagerProvider = locationUpdateManagerProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  public static MembersInjector<LocationForegroundService> create(
      Provider<LocationUpdateManager> locationUpdateManagerProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new LocationForegroundService_MembersInjector(locationUpdateManagerProvider, tokenManagerProvider);
  }

  @Override
  public void injectMembers(LocationForegroundService instance) {
    // Each call fetches values from the providers, the manager first and the token store second,
    // and replaces whatever the fields held.
    injectLocationUpdateManager(instance, locationUpdateManagerProvider.get());
    injectTokenManager(instance, tokenManagerProvider.get());
  }

  public static void injectLocationUpdateManager(LocationForegroundService instance,
      LocationUpdateManager locationUpdateManager) {
    instance.locationUpdateManager = locationUpdateManager;
  }

  public static void injectTokenManager(LocationForegroundService instance,
      TokenManager tokenManager) {
    instance.tokenManager = tokenManager;
  }
}
