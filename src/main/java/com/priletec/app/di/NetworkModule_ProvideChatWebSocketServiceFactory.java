/*
 * Exposes NetworkModule.provideChatWebSocketService to Dagger. Unlike
 * ChatWebSocketService_Factory, which calls the constructor directly, this factory goes through
 * the module's singleton INSTANCE with the same two inputs, a TokenManager and a Gson. Both are
 * resolved inside get(), and the result is null-checked before being returned.
 */
package com.priletec.app.di;

import com.google.gson.Gson;
import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.data.remote.websocket.ChatWebSocketService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideChatWebSocketServiceFactory implements Factory<ChatWebSocketService> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideChatWebSocketServiceFactory(
      Provider<TokenManager> tokenManagerProvider, Provider<Gson> gsonProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ChatWebSocketService get() {
    // The TokenManager provider is called before the Gson provider, and both are called again on
    // every invocation.
    return provideChatWebSocketService(tokenManagerProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideChatWebSocketServiceFactory create(
      Provider<TokenManager> tokenManagerProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideChatWebSocketServiceFactory(tokenManagerProvider, gsonProvider);
  }

  public static ChatWebSocketService provideChatWebSocketService(TokenManager tokenManager,
      Gson gson) {
    // A null service from the module method makes checkNotNullFromProvides throw a
    // NullPointerException instead of returning null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideChatWebSocketService(tokenManager, gson));
  }
}
