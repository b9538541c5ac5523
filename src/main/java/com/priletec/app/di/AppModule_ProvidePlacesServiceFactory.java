/*
 * Exposes AppModule.providePlacesService to Dagger. The factory keeps a Context provider and a
 * LocationService provider, resolves both inside get(), and passes them to the module's singleton
 * INSTANCE. The returned service is checked for null before being handed out.
 */
package com.priletec.app.di;

import android.content.Context;

import com.priletec.app.util.LocationService;
import com.priletec.app.util.PlacesService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePlacesServiceFactory implements Factory<PlacesService> {
  private final Provider<Context> contextProvider;

  private final Provider<LocationService> locationServiceProvider;

  public AppModule_ProvidePlacesServiceFactory(Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider) {
    this.contextProvider = contextProvider;
    this.locationServiceProvider = locationServiceProvider;
  }

  @Override
  public PlacesService get() {
    // Both providers are called on every invocation, Context first, so each get() may build a new
    // PlacesService.
    return providePlacesService(contextProvider.get(), locationServiceProvider.get());
  }

  public static AppModule_ProvidePlacesServiceFactory create(Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider) {
    return new AppModule_ProvidePlacesServiceFactory(contextProvider, locationServiceProvider);
  }

  public static PlacesService providePlacesService(Context context,
      LocationService locationService) {
    // A null return from the module method is rejected with a NullPointerException by
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePlacesService(context, locationService));
  }
}
