/*
 * Exposes RequestViewModel_HiltModules.KeyModule.provide() as a Factory of Boolean through one
 * shared instance. create() returns that instance, and get() boxes the delegated result.
 */
package com.priletec.app.presentation.screens.request;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RequestViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RequestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RequestViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM initializes this holder on first access to INSTANCE, so the single factory is created
  // once, on the first create() call.
  private static final class InstanceHolder {
    private static final RequestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RequestViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
