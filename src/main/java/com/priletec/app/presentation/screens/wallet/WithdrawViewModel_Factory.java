/*
 * Builds a WithdrawViewModel whose only dependency is a WalletRepository. The repository is taken
 * from a Provider when get is called and passed to newInstance.
 */
package com.priletec.app.presentation.screens.wallet;

import com.priletec.app.domain.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WithdrawViewModel_Factory implements Factory<WithdrawViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  public WithdrawViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public WithdrawViewModel get() {
    // The repository provider is resolved on every call, and each call constructs a new view
    // model.
    return newInstance(walletRepositoryProvider.get());
  }

  public static WithdrawViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider) {
    return new WithdrawViewModel_Factory(walletRepositoryProvider);
  }

  /**
   * Lets callers that already hold a repository build the view model without a provider.
   */
  public static WithdrawViewModel newInstance(WalletRepository walletRepository) {
    return new WithdrawViewModel(walletRepository);
  }
}
