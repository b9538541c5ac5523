/*
 * Fills the four injected fields of a MainActivity from Dagger providers. The constructor and
 * create only store the providers. injectMembers later calls get() on each one, in the order token
 * manager, user API, location update manager, payment result store, and passes each value to the
 * matching static setter. Every injectMembers call asks its providers again, so whether two
 * activities receive the same instance depends on how each type is bound.
 */
package com.priletec.app;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.data.remote.api.UserApi;
import com.priletec.app.util.LocationUpdateManager;
import com.priletec.app.util.PaymentResultStore;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<LocationUpdateManager> locationUpdateManagerProvider;

  private final Provider<PaymentResultStore> paymentResultStoreProvider;

  // Storing providers instead of values means no dependency is built until injectMembers runs.
  public MainActivity_MembersInjector(Provider<TokenManager> tokenManagerProvider,
      Provider<UserApi> userApiProvider,
      Provider<LocationUpdateManager> locationUpdateManagerProvider,
      Provider<PaymentResultStore> paymentResultStoreProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.userApiProvider = userApiProvider;
    this.locationUpdateManagerProvider = locationUpdateManagerProvider;
    this.paymentResultStoreProvider = paymentResultStoreProvider;
  }

  // Same as calling the constructor, but the result is typed as MembersInjector<MainActivity>.
  public static MembersInjector<MainActivity> create(
      Provider<TokenManager> tokenManagerProvider, Provider<UserApi> userApiProvider,
      Provider<LocationUpdateManager> locationUpdateManagerProvider,
      Provider<PaymentResultStore> paymentResultStoreProvider) {
    return new MainActivity_MembersInjector(tokenManagerProvider, userApiProvider, locationUpdateManagerProvider, paymentResultStoreProvider);
  }

  // Each field is assigned right after its own get(), so if one provider throws, the fields after
  // it stay unset.
  @Override
  public void injectMembers(MainActivity instance) {
    injectTokenManager(instance, tokenManagerProvider.get());
    injectUserApi(instance, userApiProvider.get());
    injectLocationUpdateManager(instance, locationUpdateManagerProvider.get());
    injectPaymentResultStore(instance, paymentResultStoreProvider.get());
  }

  // These setters write the fields directly, so MainActivity must keep them non-private and in
  // package com.priletec.app. They are static so one field can be set without building the whole
  // injector.
  public static void injectTokenManager(MainActivity instance, TokenManager tokenManager) {
    instance.tokenManager = tokenManager;
  }

  public static void injectUserApi(MainActivity instance, UserApi userApi) {
    instance.userApi = userApi;
  }

  public static void injectLocationUpdateManager(MainActivity instance,
      LocationUpdateManager locationUpdateManager) {
    instance.locationUpdateManager = locationUpdateManager;
  }

  public static void injectPaymentResultStore(MainActivity instance,
      PaymentResultStore paymentResultStore) {
    instance.paymentResultStore = paymentResultStore;
  }
}
