/*
 * Injection entry point for NearApplication, implemented by SingletonC, the root component.
 */
package com.priletec.app;

public interface NearApplication_GeneratedInjector {
  void injectNearApplication(NearApplication nearApplication);
}
