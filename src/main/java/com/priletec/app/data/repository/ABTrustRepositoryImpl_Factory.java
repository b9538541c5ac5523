/*
 * Supplies ABTrustRepositoryImpl to Dagger: get() resolves an ABTrustApi from the stored provider
 * and hands it to the repository constructor through newInstance.
 */
package com.priletec.app.data.repository;

import com.priletec.app.data.remote.api.ABTrustApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ABTrustRepositoryImpl_Factory implements Factory<ABTrustRepositoryImpl> {
  private final Provider<ABTrustApi> apiProvider;

  public ABTrustRepositoryImpl_Factory(Provider<ABTrustApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ABTrustRepositoryImpl get() {
    // The API is fetched at call time, so every get() builds a separate repository around whatever
    // the provider returns then.
    return newInstance(apiProvider.get());
  }

  public static ABTrustRepositoryImpl_Factory create(Provider<ABTrustApi> apiProvider) {
    return new ABTrustRepositoryImpl_Factory(apiProvider);
  }

  public static ABTrustRepositoryImpl newInstance(ABTrustApi api) {
    return new ABTrustRepositoryImpl(api);
  }
}
