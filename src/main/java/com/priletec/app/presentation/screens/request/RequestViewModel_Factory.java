/*
 * Builds RequestViewModel instances from ten providers covering repositories, location, places,
 * directions and payment stores. The constructor or create() only stores the providers. Each get()
 * call resolves all ten at call time and passes them to newInstance, which calls the
 * RequestViewModel constructor in a fixed order. Because resolution happens per call, the factory
 * can exist before its dependencies can be obtained, as long as they are available when get()
 * runs.
 */
package com.priletec.app.presentation.screens.request;

import com.priletec.app.domain.repository.AuthRepository;
import com.priletec.app.domain.repository.PaymentRepository;
import com.priletec.app.domain.repository.RequestRepository;
import com.priletec.app.domain.repository.WalletRepository;
import com.priletec.app.util.DirectionsService;
import com.priletec.app.util.LocationService;
import com.priletec.app.util.LocationUpdateManager;
import com.priletec.app.util.PaymentResultStore;
import com.priletec.app.util.PaymentsConfigStore;
import com.priletec.app.util.PlacesService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "nullness:initialization.field.uninitialized"
})
public final class RequestViewModel_Factory implements Factory<RequestViewModel> {
  // Each of the ten provider fields is final, is assigned once in the constructor and is read only
  // in get().
  private final Provider<RequestRepository> requestRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<LocationUpdateManager> locationUpdateManagerProvider;

  private final Provider<PlacesService> placesServiceProvider;

  private final Provider<DirectionsService> directionsServiceProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PaymentsConfigStore> paymentsConfigStoreProvider;

  private final Provider<PaymentResultStore> paymentResultStoreProvider;

  public RequestViewModel_Factory(Provider<RequestRepository> requestRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<LocationUpdateManager> locationUpdateManagerProvider,
      Provider<PlacesService> placesServiceProvider,
      Provider<DirectionsService> directionsServiceProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider,
      Provider<PaymentResultStore> paymentResultStoreProvider) {
    // Every field receives the parameter of its own type. All ten types are different, so a
    // swapped argument fails to compile instead of slipping through silently.
    this.requestRepositoryProvider = requestRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.locationUpdateManagerProvider = locationUpdateManagerProvider;
    this.placesServiceProvider = placesServiceProvider;
    this.directionsServiceProvider = directionsServiceProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.paymentsConfigStoreProvider = paymentsConfigStoreProvider;
    this.paymentResultStoreProvider = paymentResultStoreProvider;
  }

  @Override
  public RequestViewModel get() {
    // The ten get() calls run left to right. If one throws, the remaining providers are not
    // queried and no RequestViewModel is built. Each successful call yields a new ViewModel, while
    // sharing of its dependencies depends on how each provider is bound.
    return newInstance(requestRepositoryProvider.get(), walletRepositoryProvider.get(), authRepositoryProvider.get(), locationServiceProvider.get(), locationUpdateManagerProvider.get(), placesServiceProvider.get(), directionsServiceProvider.get(), paymentRepositoryProvider.get(), paymentsConfigStoreProvider.get(), paymentResultStoreProvider.get());
  }

  public static RequestViewModel_Factory create(
      Provider<RequestRepository> requestRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<LocationUpdateManager> locationUpdateManagerProvider,
      Provider<PlacesService> placesServiceProvider,
      Provider<DirectionsService> directionsServiceProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider,
      Provider<PaymentResultStore> paymentResultStoreProvider) {
    // This static wrapper over the constructor returns a new factory each time, with no caching
    // and no checks on the providers.
    return new RequestViewModel_Factory(requestRepositoryProvider, walletRepositoryProvider, authRepositoryProvider, locationServiceProvider, locationUpdateManagerProvider, placesServiceProvider, directionsServiceProvider, paymentRepositoryProvider, paymentsConfigStoreProvider, paymentResultStoreProvider);
  }

  public static RequestViewModel newInstance(RequestRepository requestRepository,
      WalletRepository walletRepository, AuthRepository authRepository,
      LocationService locationService, LocationUpdateManager locationUpdateManager,
      PlacesService placesService, DirectionsService directionsService,
      PaymentRepository paymentRepository, PaymentsConfigStore paymentsConfigStore,
      PaymentResultStore paymentResultStore) {
    // The parameter order must stay aligned with the RequestViewModel constructor: request,
    // wallet, auth, location service, location update manager, places, directions, payment
    // repository, payments config store, then payment result store. Code that already holds these
    // instances can call this method without any providers.
    return new RequestViewModel(requestRepository, walletRepository, authRepository, locationService, locationUpdateManager, placesService, directionsService, paymentRepository, paymentsConfigStore, paymentResultStore);
  }
}
