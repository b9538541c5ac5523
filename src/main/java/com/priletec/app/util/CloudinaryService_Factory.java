/*
 * Builds CloudinaryService objects for Dagger from a provided Android Context. create wraps the
 * provider, and each get() pulls a Context and constructs the service through newInstance.
 */
package com.priletec.app.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudinaryService_Factory implements Factory<CloudinaryService> {
  private final Provider<Context> contextProvider;

  public CloudinaryService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CloudinaryService get() {
    // Nothing is cached here, so every call to get() yields a new CloudinaryService.
    return newInstance(contextProvider.get());
  }

  public static CloudinaryService_Factory create(Provider<Context> contextProvider) {
    return new CloudinaryService_Factory(contextProvider);
  }

  public static CloudinaryService newInstance(Context context) {
    return new CloudinaryService(context);
  }
}
