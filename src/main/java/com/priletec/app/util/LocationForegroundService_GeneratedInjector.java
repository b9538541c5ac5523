/*
 * Declares the method that injects dependencies into a LocationForegroundService.
 */
package com.priletec.app.util;

public interface LocationForegroundService_GeneratedInjector {
  void injectLocationForegroundService(LocationForegroundService locationForegroundService);
}
