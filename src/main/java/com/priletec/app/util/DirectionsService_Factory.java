/*
 * Builds DirectionsService objects for Dagger from a provided Android Context. create wraps the
 * provider, and each get() pulls a Context and constructs the service through newInstance.
 */
package com.priletec.app.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DirectionsService_Factory implements Factory<DirectionsService> {
  private final Provider<Context> contextProvider;

  public DirectionsService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DirectionsService get() {
    // Nothing is cached here, so every call to get() yields a new DirectionsService.
    return newInstance(contextProvider.get());
  }

  public static DirectionsService_Factory create(Provider<Context> contextProvider) {
    return new DirectionsService_Factory(contextProvider);
  }

  public static DirectionsService newInstance(Context context) {
    return new DirectionsService(context);
  }
}
