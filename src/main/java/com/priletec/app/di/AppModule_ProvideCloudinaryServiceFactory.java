/*
 * Exposes AppModule.provideCloudinaryService to Dagger. get() takes a Context from the stored
 * provider and forwards it to the module's singleton INSTANCE.
 */
package com.priletec.app.di;

import android.content.Context;

import com.priletec.app.util.CloudinaryService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCloudinaryServiceFactory implements Factory<CloudinaryService> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideCloudinaryServiceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CloudinaryService get() {
    // The Context is resolved fresh on each call before the module method runs.
    return provideCloudinaryService(contextProvider.get());
  }

  public static AppModule_ProvideCloudinaryServiceFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideCloudinaryServiceFactory(contextProvider);
  }

  public static CloudinaryService provideCloudinaryService(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null service never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCloudinaryService(context));
  }
}
