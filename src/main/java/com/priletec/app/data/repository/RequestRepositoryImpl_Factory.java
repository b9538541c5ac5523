/*
 * Produces RequestRepositoryImpl for Dagger. get() takes a RequestApi from the stored provider and
 * passes it to the repository constructor through newInstance.
 */
package com.priletec.app.data.repository;

import com.priletec.app.data.remote.api.RequestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RequestRepositoryImpl_Factory implements Factory<RequestRepositoryImpl> {
  private final Provider<RequestApi> requestApiProvider;

  public RequestRepositoryImpl_Factory(Provider<RequestApi> requestApiProvider) {
    this.requestApiProvider = requestApiProvider;
  }

  @Override
  public RequestRepositoryImpl get() {
    // The provider is invoked on every call, so each get() returns a new repository; sharing one
    // instance is left to the component.
    return newInstance(requestApiProvider.get());
  }

  public static RequestRepositoryImpl_Factory create(Provider<RequestApi> requestApiProvider) {
    return new RequestRepositoryImpl_Factory(requestApiProvider);
  }

  public static RequestRepositoryImpl newInstance(RequestApi requestApi) {
    return new RequestRepositoryImpl(requestApi);
  }
}
