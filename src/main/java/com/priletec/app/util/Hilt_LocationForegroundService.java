/*
 * Injects the location service's fields through a component manager built lazily, once per
 * instance. generatedComponent goes through componentManager, so the first injection is what
 * creates the manager; inject then casts the component to the service's injector and hands it this
 * instance.
 */
package com.priletec.app.util;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of LocationForegroundService. Its fields are injected from ServiceC once, in onCreate, before the service's own
 * onCreate code runs.
 */
public abstract class Hilt_LocationForegroundService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // The unlocked read keeps later calls cheap; the locked re-check means only the first thread
    // to enter creates the manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * The flag is set before the injector runs, so only the first call injects.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((LocationForegroundService_GeneratedInjector) this.generatedComponent()).injectLocationForegroundService(UnsafeCasts.<LocationForegroundService>unsafeCast(this));
    }
  }
}
