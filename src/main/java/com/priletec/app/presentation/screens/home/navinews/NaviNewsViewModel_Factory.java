/*
 * Builds NaviNewsViewModel instances from five dependencies: the Navi repository, the location and
 * places services, the billing manager and the payments config store. The constructor and create()
 * keep one Provider per dependency. get() resolves all five and passes them to newInstance, which
 * calls the view model's constructor, so each get() returns a new view model.
 */
package com.priletec.app.presentation.screens.home.navinews;

import com.priletec.app.data.billing.BillingManager;
import com.priletec.app.domain.repository.NaviRepository;
import com.priletec.app.util.LocationService;
import com.priletec.app.util.PaymentsConfigStore;
import com.priletec.app.util.PlacesService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NaviNewsViewModel_Factory implements Factory<NaviNewsViewModel> {
  /**
   * Each field is a Provider rather than an instance, so dependencies are obtained on each get()
   * call, not when the factory is built.
   */
  private final Provider<NaviRepository> naviRepositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<PlacesService> placesServiceProvider;

  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<PaymentsConfigStore> paymentsConfigStoreProvider;

  public NaviNewsViewModel_Factory(Provider<NaviRepository> naviRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<PlacesService> placesServiceProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    this.naviRepositoryProvider = naviRepositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.placesServiceProvider = placesServiceProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.paymentsConfigStoreProvider = paymentsConfigStoreProvider;
  }

  @Override
  public NaviNewsViewModel get() {
    // The five values are passed in the constructor's parameter order: repository, location,
    // places, billing, payments config.
    return newInstance(naviRepositoryProvider.get(), locationServiceProvider.get(), placesServiceProvider.get(), billingManagerProvider.get(), paymentsConfigStoreProvider.get());
  }

  /**
   * create() does no resolution; it only wraps the providers.
   */
  public static NaviNewsViewModel_Factory create(Provider<NaviRepository> naviRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<PlacesService> placesServiceProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    return new NaviNewsViewModel_Factory(naviRepositoryProvider, locationServiceProvider, placesServiceProvider, billingManagerProvider, paymentsConfigStoreProvider);
  }

  /**
   * Builds the view model directly from instances, with no providers involved.
   */
  public static NaviNewsViewModel newInstance(NaviRepository naviRepository,
      LocationService locationService, PlacesService placesService,
      BillingManager billingManager, PaymentsConfigStore paymentsConfigStore) {
    return new NaviNewsViewModel(naviRepository, locationService, placesService, billingManager, paymentsConfigStore);
  }
}
