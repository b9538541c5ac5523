/*
 * Supplies PaymentResultStore objects that need no dependencies. create always returns one shared
 * factory, while each get() builds a new store.
 */
package com.priletec.app.util;

import dagger.internal.Factory;

public final class PaymentResultStore_Factory implements Factory<PaymentResultStore> {
  @Override
  public PaymentResultStore get() {
    return newInstance();
  }

  public static PaymentResultStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PaymentResultStore newInstance() {
    return new PaymentResultStore();
  }

  /**
   * Class initialization creates the shared factory once, on the first create call.
   */
  private static final class InstanceHolder {
    private static final PaymentResultStore_Factory INSTANCE = new PaymentResultStore_Factory();
  }
}
