/*
 * Wraps the key-set entry from ABTrustViewModel_HiltModules.KeyModule as a Boolean factory; get()
 * and provide() both delegate to it and so always yield true.
 */
package com.priletec.app.presentation.screens.home.abtrust;

import dagger.internal.Factory;

public final class ABTrustViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ABTrustViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ABTrustViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class loads on the first create() call, giving a lazily built singleton.
   */
  private static final class InstanceHolder {
    private static final ABTrustViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ABTrustViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
