/*
 * Builds ProfileViewModel instances from four providers. The constructor or create() keeps the
 * providers. Each get() call resolves all four at that moment and hands them to newInstance, which
 * calls the ProfileViewModel constructor in the same order.
 */
package com.priletec.app.presentation.screens.profile;

import com.priletec.app.domain.repository.AuthRepository;
import com.priletec.app.domain.repository.WalletRepository;
import com.priletec.app.util.CloudinaryService;
import com.priletec.app.util.PaymentsConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  // Each provider field is set once in the constructor and read only in get(); nothing here checks
  // it for null.
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<CloudinaryService> cloudinaryServiceProvider;

  private final Provider<PaymentsConfigStore> paymentsConfigStoreProvider;

  public ProfileViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<CloudinaryService> cloudinaryServiceProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.cloudinaryServiceProvider = cloudinaryServiceProvider;
    this.paymentsConfigStoreProvider = paymentsConfigStoreProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Every call resolves the four providers again and returns a new ProfileViewModel. A provider
    // that throws stops construction before the constructor runs.
    return newInstance(authRepositoryProvider.get(), walletRepositoryProvider.get(), cloudinaryServiceProvider.get(), paymentsConfigStoreProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<CloudinaryService> cloudinaryServiceProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    // This returns a new factory on each call and caches no instance.
    return new ProfileViewModel_Factory(authRepositoryProvider, walletRepositoryProvider, cloudinaryServiceProvider, paymentsConfigStoreProvider);
  }

  public static ProfileViewModel newInstance(AuthRepository authRepository,
      WalletRepository walletRepository, CloudinaryService cloudinaryService,
      PaymentsConfigStore paymentsConfigStore) {
    // The argument order must match the ProfileViewModel constructor: auth repository, wallet
    // repository, Cloudinary service, then payments config store.
    return new ProfileViewModel(authRepository, walletRepository, cloudinaryService, paymentsConfigStore);
  }
}
