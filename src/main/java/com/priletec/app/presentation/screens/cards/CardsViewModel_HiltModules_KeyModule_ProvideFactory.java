/*
 * Exposes the CardsViewModel key-set entry as a Factory of Boolean. get() and the static provide()
 * both delegate to CardsViewModel_HiltModules.KeyModule.provide, which always returns true.
 */
package com.priletec.app.presentation.screens.cards;

import dagger.internal.Factory;

public final class CardsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CardsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CardsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create() call. Java class initialization then
   * gives every caller the same single factory instance.
   */
  private static final class InstanceHolder {
    private static final CardsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CardsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
