/*
 * Wraps CreateNaviPostViewModel_HiltModules.KeyModule.provide() in a Boolean factory; get() and
 * the static provide() both delegate to it, so both return true.
 */
package com.priletec.app.presentation.screens.home.navinews;

import dagger.internal.Factory;

public final class CreateNaviPostViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreateNaviPostViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CreateNaviPostViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is created when create() first touches this class and is reused after
   * that.
   */
  private static final class InstanceHolder {
    private static final CreateNaviPostViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateNaviPostViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
