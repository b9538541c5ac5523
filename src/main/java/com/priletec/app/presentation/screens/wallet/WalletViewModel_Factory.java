/*
 * Builds a WalletViewModel from a WalletRepository and a PaymentsConfigStore held as Providers.
 * The factory keeps only the providers, resolves them each time get runs, and then passes the
 * values to newInstance.
 */
package com.priletec.app.presentation.screens.wallet;

import com.priletec.app.domain.repository.WalletRepository;
import com.priletec.app.util.PaymentsConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<PaymentsConfigStore> paymentsConfigStoreProvider;

  public WalletViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.paymentsConfigStoreProvider = paymentsConfigStoreProvider;
  }

  @Override
  public WalletViewModel get() {
    // No value is cached between calls, so each call yields a new view model built from whatever
    // the providers return now.
    return newInstance(walletRepositoryProvider.get(), paymentsConfigStoreProvider.get());
  }

  public static WalletViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    return new WalletViewModel_Factory(walletRepositoryProvider, paymentsConfigStoreProvider);
  }

  /**
   * The order must match the WalletViewModel constructor: repository, then config store.
   */
  public static WalletViewModel newInstance(WalletRepository walletRepository,
      PaymentsConfigStore paymentsConfigStore) {
    return new WalletViewModel(walletRepository, paymentsConfigStore);
  }
}
