/*
 * Supplies the constant true for RequestDetailViewModel's key set entry through a single shared
 * Dagger factory.
 */
package com.priletec.app.presentation.screens.request.detail;

import dagger.internal.Factory;

public final class RequestDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RequestDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same instance, which the JVM creates when InstanceHolder is first
    // loaded.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates to the module method, so both paths give the same value.
    return RequestDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RequestDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RequestDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
