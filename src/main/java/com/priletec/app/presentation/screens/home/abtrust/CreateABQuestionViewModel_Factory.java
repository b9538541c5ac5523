/*
 * Builds CreateABQuestionViewModel instances from the same three dependencies as ABTrustViewModel:
 * an ABTrust repository, a location service and a places service. The constructor and create()
 * only store the providers. get() resolves them in order and passes the results to newInstance,
 * which calls the constructor, so each get() returns a fresh view model.
 */
package com.priletec.app.presentation.screens.home.abtrust;

import com.priletec.app.domain.repository.ABTrustRepository;
import com.priletec.app.util.LocationService;
import com.priletec.app.util.PlacesService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateABQuestionViewModel_Factory implements Factory<CreateABQuestionViewModel> {
  /**
   * Stored as Providers so that resolution happens on each get() call, not when the factory is
   * built.
   */
  private final Provider<ABTrustRepository> repositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<PlacesService> placesServiceProvider;

  public CreateABQuestionViewModel_Factory(Provider<ABTrustRepository> repositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<PlacesService> placesServiceProvider) {
    this.repositoryProvider = repositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.placesServiceProvider = placesServiceProvider;
  }

  @Override
  public CreateABQuestionViewModel get() {
    return newInstance(repositoryProvider.get(), locationServiceProvider.get(), placesServiceProvider.get());
  }

  public static CreateABQuestionViewModel_Factory create(
      Provider<ABTrustRepository> repositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<PlacesService> placesServiceProvider) {
    return new CreateABQuestionViewModel_Factory(repositoryProvider, locationServiceProvider, placesServiceProvider);
  }

  /**
   * Can be called directly with instances, bypassing the providers.
   */
  public static CreateABQuestionViewModel newInstance(ABTrustRepository repository,
      LocationService locationService, PlacesService placesService) {
    return new CreateABQuestionViewModel(repository, locationService, placesService);
  }
}
