/*
 * Injects the messaging service's fields through a component manager that is built lazily, once
 * per instance. inject casts that manager's component to the service's injector and hands it this
 * instance.
 */
package com.priletec.app.util;

import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of FCMService. Its fields are injected from ServiceC once, in onCreate, before the service's own
 * onCreate code runs.
 */
public abstract class Hilt_FCMService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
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
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // check inside it stops two threads that both saw null from building two managers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Subclasses may override this to supply another manager; componentManager calls it at most once
   * per instance.
   */
  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * The flag is set before injecting, so a repeated or re-entrant call does nothing.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((FCMService_GeneratedInjector) this.generatedComponent()).injectFCMService(UnsafeCasts.<FCMService>unsafeCast(this));
    }
  }
}
