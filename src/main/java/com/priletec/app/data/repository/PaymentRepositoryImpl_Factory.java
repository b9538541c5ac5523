/*
 * Produces PaymentRepositoryImpl for Dagger. get() asks the held provider for a PaymentApi and
 * passes it to the repository constructor through newInstance.
 */
package com.priletec.app.data.repository;

import com.priletec.app.data.remote.api.PaymentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentRepositoryImpl_Factory implements Factory<PaymentRepositoryImpl> {
  private final Provider<PaymentApi> paymentApiProvider;

  public PaymentRepositoryImpl_Factory(Provider<PaymentApi> paymentApiProvider) {
    this.paymentApiProvider = paymentApiProvider;
  }

  @Override
  public PaymentRepositoryImpl get() {
    // The provider is consulted each time, so every call creates a new repository; any reuse has
    // to come from the component's scoping.
    return newInstance(paymentApiProvider.get());
  }

  public static PaymentRepositoryImpl_Factory create(Provider<PaymentApi> paymentApiProvider) {
    return new PaymentRepositoryImpl_Factory(paymentApiProvider);
  }

  public static PaymentRepositoryImpl newInstance(PaymentApi paymentApi) {
    return new PaymentRepositoryImpl(paymentApi);
  }
}
