/*
 * Builds a RequestDetailViewModel from eight dependencies, each held as a javax.inject Provider.
 * The providers are passed in once, through create or the constructor. Each later call to get
 * resolves every provider at that moment and passes the eight values, in a fixed order, to
 * newInstance, which calls the view model's constructor. newInstance can also be called directly
 * when the values are already at hand.
 */
package com.priletec.app.presentation.screens.request.detail;

import androidx.lifecycle.SavedStateHandle;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.domain.repository.PaymentRepository;
import com.priletec.app.domain.repository.RequestRepository;
import com.priletec.app.util.CloudinaryService;
import com.priletec.app.util.LocationService;
import com.priletec.app.util.LocationUpdateManager;
import com.priletec.app.util.NotificationService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The factory holds no state but the providers, so one factory can serve any number of get calls.
 */
public final class RequestDetailViewModel_Factory implements Factory<RequestDetailViewModel> {
  private final Provider<RequestRepository> requestRepositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<LocationUpdateManager> locationUpdateManagerProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<CloudinaryService> cloudinaryServiceProvider;

  private final Provider<NotificationService> notificationServiceProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Only stores the providers and resolves nothing, so the dependencies are not needed until get
   * runs.
   */
  public RequestDetailViewModel_Factory(Provider<RequestRepository> requestRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<LocationUpdateManager> locationUpdateManagerProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<CloudinaryService> cloudinaryServiceProvider,
      Provider<NotificationService> notificationServiceProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.requestRepositoryProvider = requestRepositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.locationUpdateManagerProvider = locationUpdateManagerProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.cloudinaryServiceProvider = cloudinaryServiceProvider;
    this.notificationServiceProvider = notificationServiceProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public RequestDetailViewModel get() {
    // Each call asks every provider again and builds a new view model. Arguments are evaluated
    // left to right, so a provider that throws stops the build before the constructor runs.
    return newInstance(requestRepositoryProvider.get(), locationServiceProvider.get(), locationUpdateManagerProvider.get(), tokenManagerProvider.get(), cloudinaryServiceProvider.get(), notificationServiceProvider.get(), paymentRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Wraps the given providers in a new factory. No provider is called until get.
   */
  public static RequestDetailViewModel_Factory create(
      Provider<RequestRepository> requestRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<LocationUpdateManager> locationUpdateManagerProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<CloudinaryService> cloudinaryServiceProvider,
      Provider<NotificationService> notificationServiceProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new RequestDetailViewModel_Factory(requestRepositoryProvider, locationServiceProvider, locationUpdateManagerProvider, tokenManagerProvider, cloudinaryServiceProvider, notificationServiceProvider, paymentRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Passes the eight values straight to the view model's constructor in the same order. A change
   * to that constructor's parameter list must be mirrored here, in get, in create and in the
   * fields.
   */
  public static RequestDetailViewModel newInstance(RequestRepository requestRepository,
      LocationService locationService, LocationUpdateManager locationUpdateManager,
      TokenManager tokenManager, CloudinaryService cloudinaryService,
      NotificationService notificationService, PaymentRepository paymentRepository,
      SavedStateHandle savedStateHandle) {
    return new RequestDetailViewModel(requestRepository, locationService, locationUpdateManager, tokenManager, cloudinaryService, notificationService, paymentRepository, savedStateHandle);
  }
}
