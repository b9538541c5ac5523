/*
 * Builds EarningsViewModel instances: create() wraps a PaymentRepository provider in a factory,
 * and each get() resolves that provider and hands the result to newInstance, which runs the
 * constructor.
 */
package com.priletec.app.presentation.screens.earnings;

import com.priletec.app.domain.repository.PaymentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EarningsViewModel_Factory implements Factory<EarningsViewModel> {
  private final Provider<PaymentRepository> paymentRepositoryProvider;

  public EarningsViewModel_Factory(Provider<PaymentRepository> paymentRepositoryProvider) {
    this.paymentRepositoryProvider = paymentRepositoryProvider;
  }

  @Override
  public EarningsViewModel get() {
    // The provider is queried on every call, so each call returns a new view model, and whether
    // the repository is shared depends on how the provider is scoped.
    return newInstance(paymentRepositoryProvider.get());
  }

  public static EarningsViewModel_Factory create(
      Provider<PaymentRepository> paymentRepositoryProvider) {
    return new EarningsViewModel_Factory(paymentRepositoryProvider);
  }

  public static EarningsViewModel newInstance(PaymentRepository paymentRepository) {
    return new EarningsViewModel(paymentRepository);
  }
}
