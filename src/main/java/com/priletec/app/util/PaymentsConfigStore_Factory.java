/*
 * Builds PaymentsConfigStore objects that receive a PaymentApi lazily rather than directly.
 */
package com.priletec.app.util;

import com.priletec.app.data.remote.api.PaymentApi;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentsConfigStore_Factory implements Factory<PaymentsConfigStore> {
  private final Provider<PaymentApi> paymentApiProvider;

  public PaymentsConfigStore_Factory(Provider<PaymentApi> paymentApiProvider) {
    this.paymentApiProvider = paymentApiProvider;
  }

  @Override
  public PaymentsConfigStore get() {
    // DoubleCheck.lazy wraps the provider, so the PaymentApi is fetched only on the store's first
    // Lazy.get() and then reused. Each new store gets its own wrapper.
    return newInstance(DoubleCheck.lazy(paymentApiProvider));
  }

  public static PaymentsConfigStore_Factory create(Provider<PaymentApi> paymentApiProvider) {
    return new PaymentsConfigStore_Factory(paymentApiProvider);
  }

  public static PaymentsConfigStore newInstance(Lazy<PaymentApi> paymentApi) {
    return new PaymentsConfigStore(paymentApi);
  }
}
