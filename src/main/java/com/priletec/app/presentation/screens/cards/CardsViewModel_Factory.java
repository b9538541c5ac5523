/*
 * Builds CardsViewModel instances for Dagger. get() pulls a PaymentRepository and a
 * PaymentsConfigStore from the stored providers and hands them to newInstance, which calls the
 * constructor directly. create only wraps the providers, so nothing is resolved until get() is
 * called.
 */
package com.priletec.app.presentation.screens.cards;

import com.priletec.app.domain.repository.PaymentRepository;
import com.priletec.app.util.PaymentsConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardsViewModel_Factory implements Factory<CardsViewModel> {
  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PaymentsConfigStore> paymentsConfigStoreProvider;

  public CardsViewModel_Factory(Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.paymentsConfigStoreProvider = paymentsConfigStoreProvider;
  }

  @Override
  public CardsViewModel get() {
    // Both providers are queried again on every call, so this returns a new CardsViewModel each
    // time. Whether the dependencies are shared depends on the scoping of the providers, not on
    // this factory.
    return newInstance(paymentRepositoryProvider.get(), paymentsConfigStoreProvider.get());
  }

  public static CardsViewModel_Factory create(
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PaymentsConfigStore> paymentsConfigStoreProvider) {
    return new CardsViewModel_Factory(paymentRepositoryProvider, paymentsConfigStoreProvider);
  }

  public static CardsViewModel newInstance(PaymentRepository paymentRepository,
      PaymentsConfigStore paymentsConfigStore) {
    return new CardsViewModel(paymentRepository, paymentsConfigStore);
  }
}
