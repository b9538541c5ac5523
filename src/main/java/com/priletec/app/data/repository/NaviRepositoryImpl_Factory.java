/*
 * Lets Dagger obtain NaviRepositoryImpl: get() pulls a NaviApi from the stored provider and wraps
 * it in a new repository through newInstance.
 */
package com.priletec.app.data.repository;

import com.priletec.app.data.remote.api.NaviApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NaviRepositoryImpl_Factory implements Factory<NaviRepositoryImpl> {
  private final Provider<NaviApi> naviApiProvider;

  public NaviRepositoryImpl_Factory(Provider<NaviApi> naviApiProvider) {
    this.naviApiProvider = naviApiProvider;
  }

  @Override
  public NaviRepositoryImpl get() {
    // The API is resolved lazily, at call time, and every call yields a fresh repository object.
    return newInstance(naviApiProvider.get());
  }

  public static NaviRepositoryImpl_Factory create(Provider<NaviApi> naviApiProvider) {
    return new NaviRepositoryImpl_Factory(naviApiProvider);
  }

  public static NaviRepositoryImpl newInstance(NaviApi naviApi) {
    return new NaviRepositoryImpl(naviApi);
  }
}
