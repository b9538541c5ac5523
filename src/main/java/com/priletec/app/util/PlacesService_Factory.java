/*
 * Creates PlacesService objects for Dagger from a provided Context and LocationService. get()
 * resolves both providers and passes them to newInstance, which calls the constructor.
 */
package com.priletec.app.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlacesService_Factory implements Factory<PlacesService> {
  private final Provider<Context> contextProvider;

  private final Provider<LocationService> locationServiceProvider;

  public PlacesService_Factory(Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider) {
    this.contextProvider = contextProvider;
    this.locationServiceProvider = locationServiceProvider;
  }

  @Override
  public PlacesService get() {
    // The Context is fetched before the LocationService, and each call yields a separate
    // PlacesService instance.
    return newInstance(contextProvider.get(), locationServiceProvider.get());
  }

  public static PlacesService_Factory create(Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider) {
    // Only stores the providers; nothing is resolved until get() is called.
    return new PlacesService_Factory(contextProvider, locationServiceProvider);
  }

  public static PlacesService newInstance(Context context, LocationService locationService) {
    return new PlacesService(context, locationService);
  }
}
