/*
 * Supplies the constant true for WithdrawViewModel's key set entry through one shared factory
 * instance.
 */
package com.priletec.app.presentation.screens.wallet;

import dagger.internal.Factory;

public final class WithdrawViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WithdrawViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the holder's single instance, which the JVM creates lazily on first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates to the module so both paths give the same value.
    return WithdrawViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final WithdrawViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WithdrawViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
