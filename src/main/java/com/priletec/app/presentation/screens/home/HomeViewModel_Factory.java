/*
 * Builds HomeViewModel instances from four dependencies: the auth, wallet and Navi repositories
 * and the token manager. Each dependency is held as a Provider, and create() and the constructor
 * only store them. get() resolves all four and passes them to newInstance, which calls the
 * HomeViewModel constructor.
 */
package com.priletec.app.presentation.screens.home;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.domain.repository.AuthRepository;
import com.priletec.app.domain.repository.NaviRepository;
import com.priletec.app.domain.repository.WalletRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Providers are kept instead of instances, so each get() resolves its dependencies at that
   * moment rather than when the factory is built.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<NaviRepository> naviRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public HomeViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<NaviRepository> naviRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.naviRepositoryProvider = naviRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are resolved in constructor parameter order, and newInstance receives them in
    // that same order; the argument types all differ, so a swap would not compile.
    return newInstance(authRepositoryProvider.get(), walletRepositoryProvider.get(), naviRepositoryProvider.get(), tokenManagerProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<NaviRepository> naviRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new HomeViewModel_Factory(authRepositoryProvider, walletRepositoryProvider, naviRepositoryProvider, tokenManagerProvider);
  }

  public static HomeViewModel newInstance(AuthRepository authRepository,
      WalletRepository walletRepository, NaviRepository naviRepository,
      TokenManager tokenManager) {
    return new HomeViewModel(authRepository, walletRepository, naviRepository, tokenManager);
  }
}
