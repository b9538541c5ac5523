/*
 * Supplies the constant true for WalletViewModel's key set entry through one shared factory
 * instance.
 */
package com.priletec.app.presentation.screens.wallet;

import dagger.internal.Factory;

public final class WalletViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the holder's single instance, which the JVM creates lazily on the first call.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Forwards to the module method, keeping both sources of the value the same.
    return WalletViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final WalletViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
