/*
 * Builds a RechargeViewModel from a WalletRepository and a PaymentResultStore, each supplied
 * through a Provider. get resolves both at call time and passes them in order to newInstance,
 * which calls the constructor.
 */
package com.priletec.app.presentation.screens.wallet;

import com.priletec.app.domain.repository.WalletRepository;
import com.priletec.app.util.PaymentResultStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RechargeViewModel_Factory implements Factory<RechargeViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<PaymentResultStore> paymentResultStoreProvider;

  public RechargeViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider,
      Provider<PaymentResultStore> paymentResultStoreProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.paymentResultStoreProvider = paymentResultStoreProvider;
  }

  @Override
  public RechargeViewModel get() {
    // Both providers are asked anew on each call, so every call yields a separate view model.
    return newInstance(walletRepositoryProvider.get(), paymentResultStoreProvider.get());
  }

  public static RechargeViewModel_Factory create(Provider<WalletRepository> walletRepositoryProvider,
      Provider<PaymentResultStore> paymentResultStoreProvider) {
    return new RechargeViewModel_Factory(walletRepositoryProvider, paymentResultStoreProvider);
  }

  /**
   * Argument order follows the view model's constructor: wallet repository first, then the result
   * store.
   */
  public static RechargeViewModel newInstance(WalletRepository walletRepository,
      PaymentResultStore paymentResultStore) {
    return new RechargeViewModel(walletRepository, paymentResultStore);
  }
}
