/*
 * Feeds WalletRepositoryImpl to Dagger: get() resolves a WalletApi from the held provider and
 * builds the repository around it through newInstance.
 */
package com.priletec.app.data.repository;

import com.priletec.app.data.remote.api.WalletApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletRepositoryImpl_Factory implements Factory<WalletRepositoryImpl> {
  private final Provider<WalletApi> walletApiProvider;

  public WalletRepositoryImpl_Factory(Provider<WalletApi> walletApiProvider) {
    this.walletApiProvider = walletApiProvider;
  }

  @Override
  public WalletRepositoryImpl get() {
    // Resolution happens per call, so separate get() calls never share a repository unless the
    // component caches it.
    return newInstance(walletApiProvider.get());
  }

  public static WalletRepositoryImpl_Factory create(Provider<WalletApi> walletApiProvider) {
    return new WalletRepositoryImpl_Factory(walletApiProvider);
  }

  public static WalletRepositoryImpl newInstance(WalletApi walletApi) {
    return new WalletRepositoryImpl(walletApi);
  }
}
