/*
 * Holds the application-wide Hilt component and injects the application. componentManager owns the
 * supplier that builds SingletonC, generatedComponent() reads through it, and onCreate triggers
 * the single injection.
 */
package com.priletec.app;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of NearApplication. The SingletonC component is built on first use, with this application
 * as the ApplicationContextModule's context, and injects the application once, in onCreate.
 */
public abstract class Hilt_NearApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The supplier is only handed to the manager here and not run, so constructing the application
   * builds no component.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerNearApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_NearApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection runs before super.onCreate(), so a subclass that calls super first already has its
    // fields set in its own onCreate body.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // The flag is set before injecting, so repeated calls inject once.
      injected = true;
      ((NearApplication_GeneratedInjector) generatedComponent()).injectNearApplication(UnsafeCasts.<NearApplication>unsafeCast(this));
    }
  }
}
