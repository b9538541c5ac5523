/*
 * Declares the method that injects dependencies into an FCMService.
 */
package com.priletec.app.util;

public interface FCMService_GeneratedInjector {
  void injectFCMService(FCMService fCMService);
}
