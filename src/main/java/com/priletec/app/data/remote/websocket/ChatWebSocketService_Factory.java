/*
 * Builds ChatWebSocketService objects for Dagger by taking a TokenManager and a Gson from the
 * stored providers and passing them to the constructor through newInstance. The constructor and
 * create() only store providers, so nothing is resolved until get() runs.
 */
package com.priletec.app.data.remote.websocket;

import com.google.gson.Gson;
import com.priletec.app.data.local.preferences.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatWebSocketService_Factory implements Factory<ChatWebSocketService> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<Gson> gsonProvider;

  public ChatWebSocketService_Factory(Provider<TokenManager> tokenManagerProvider,
      Provider<Gson> gsonProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ChatWebSocketService get() {
    // Both providers are queried again on every call, so each get() returns a new service unless
    // the component caches the result.
    return newInstance(tokenManagerProvider.get(), gsonProvider.get());
  }

  public static ChatWebSocketService_Factory create(Provider<TokenManager> tokenManagerProvider,
      Provider<Gson> gsonProvider) {
    return new ChatWebSocketService_Factory(tokenManagerProvider, gsonProvider);
  }

  /**
   * Direct route to the constructor for callers that already hold both collaborators; no null
   * check is applied here.
   */
  public static ChatWebSocketService newInstance(TokenManager tokenManager, Gson gson) {
    return new ChatWebSocketService(tokenManager, gson);
  }
}
