/*
 * Injection entry point for MainActivity, implemented by the activity component ActivityC.
 */
package com.priletec.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
