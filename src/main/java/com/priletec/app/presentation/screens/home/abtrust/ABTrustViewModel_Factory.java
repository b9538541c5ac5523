/*
 * Builds ABTrustViewModel instances from an ABTrust repository, a location service and a places
 * service. The three providers are stored at construction. get() resolves each one and passes the
 * results to newInstance, which runs the constructor, so every get() yields a new view model.
 */
package com.priletec.app.presentation.screens.home.abtrust;

import com.priletec.app.domain.repository.ABTrustRepository;
import com.priletec.app.util.LocationService;
import com.priletec.app.util.PlacesService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ABTrustViewModel_Factory implements Factory<ABTrustViewModel> {
  private final Provider<ABTrustRepository> repositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<PlacesService> placesServiceProvider;

  public ABTrustViewModel_Factory(Provider<ABTrustRepository> repositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<PlacesService> placesServiceProvider) {
    this.repositoryProvider = repositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.placesServiceProvider = placesServiceProvider;
  }

  @Override
  public ABTrustViewModel get() {
    // Argument order matches the newInstance and constructor signature: repository, location,
    // places. Whether these calls return shared objects depends on each provider's own scoping.
    return newInstance(repositoryProvider.get(), locationServiceProvider.get(), placesServiceProvider.get());
  }

  /**
   * Static way to build this factory from providers; it resolves nothing itself.
   */
  public static ABTrustViewModel_Factory create(
      Provider<ABTrustRepository> repositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<PlacesService> placesServiceProvider) {
    return new ABTrustViewModel_Factory(repositoryProvider, locationServiceProvider, placesServiceProvider);
  }

  public static ABTrustViewModel newInstance(ABTrustRepository repository,
      LocationService locationService, PlacesService placesService) {
    return new ABTrustViewModel(repository, locationService, placesService);
  }
}
