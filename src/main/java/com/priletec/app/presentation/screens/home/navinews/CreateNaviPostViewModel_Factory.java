/*
 * Builds CreateNaviPostViewModel instances from four dependencies: the Navi repository, the
 * Cloudinary service, the location service and the payments config store. The constructor and
 * create() store one Provider per dependency. get() resolves all four and passes them to
 * newInstance, which invokes the view model's constructor. Each get() therefore yields a new view
 * model, while the services it receives are whatever their providers return.
 */
package com.priletec.app.presentation.screens.home.navinews;

import com.priletec.app.domain.repository.NaviRepository;
import com.priletec.app.util.CloudinaryService;
import com.priletec.app.util.LocationService;
import com.priletec.app.util.PaymentsConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateNaviPostViewModel_Factory implements Factory<CreateNaviPostViewModel> {
  private final Provider<NaviRepository> naviRepositoryProvider;

  private final Provider<CloudinaryService> cloudinaryServiceProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<PaymentsConfigStore> paymentsConfigStoreProvider;

  public CreateNaviPostViewModel_Factory(Provider<NaviRepository> naviRepositoryProvider,
      Provider<CloudinaryService> cloudinaryServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    this.naviRepositoryProvider = naviRepositoryProvider;
    this.cloudinaryServiceProvider = cloudinaryServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.paymentsConfigStoreProvider = paymentsConfigStoreProvider;
  }

  @Override
  public CreateNaviPostViewModel get() {
    // Resolution order follows the constructor parameters: repository, Cloudinary, location,
    // payments config.
    return newInstance(naviRepositoryProvider.get(), cloudinaryServiceProvider.get(), locationServiceProvider.get(), paymentsConfigStoreProvider.get());
  }

  /**
   * Static entry point that builds this factory from the four providers; it does no resolution
   * itself.
   */
  public static CreateNaviPostViewModel_Factory create(
      Provider<NaviRepository> naviRepositoryProvider,
      Provider<CloudinaryService> cloudinaryServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    return new CreateNaviPostViewModel_Factory(naviRepositoryProvider, cloudinaryServiceProvider, locationServiceProvider, paymentsConfigStoreProvider);
  }

  /**
   * Takes ready instances, so it can build the view model without any providers.
   */
  public static CreateNaviPostViewModel newInstance(NaviRepository naviRepository,
      CloudinaryService cloudinaryService, LocationService locationService,
      PaymentsConfigStore paymentsConfigStore) {
    return new CreateNaviPostViewModel(naviRepository, cloudinaryService, locationService, paymentsConfigStore);
  }
}
