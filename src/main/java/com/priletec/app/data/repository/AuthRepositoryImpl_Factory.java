/*
 * Assembles AuthRepositoryImpl from five providers. Each get() resolves the auth API, user API,
 * token manager and notification service at once, but passes the chat WebSocket service as a
 * deferred handle. create() and the constructor only store the providers, so no dependency is
 * touched until get(). newInstance lets a caller pass already-built collaborators directly.
 */
package com.priletec.app.data.repository;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.data.remote.api.AuthApi;
import com.priletec.app.data.remote.api.UserApi;
import com.priletec.app.data.remote.websocket.ChatWebSocketService;
import com.priletec.app.util.NotificationService;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  /**
   * Kept as a Provider instead of being resolved, because get() wraps it in a Lazy rather than
   * calling it.
   */
  private final Provider<ChatWebSocketService> webSocketServiceProvider;

  private final Provider<NotificationService> notificationServiceProvider;

  public AuthRepositoryImpl_Factory(Provider<AuthApi> authApiProvider,
      Provider<UserApi> userApiProvider, Provider<TokenManager> tokenManagerProvider,
      Provider<ChatWebSocketService> webSocketServiceProvider,
      Provider<NotificationService> notificationServiceProvider) {
    this.authApiProvider = authApiProvider;
    this.userApiProvider = userApiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.webSocketServiceProvider = webSocketServiceProvider;
    this.notificationServiceProvider = notificationServiceProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    // DoubleCheck.lazy defers building the WebSocket service until the repository first calls
    // get() on the Lazy, and returns that same instance on later calls. The other four arguments
    // are built now, in argument order.
    return newInstance(authApiProvider.get(), userApiProvider.get(), tokenManagerProvider.get(), DoubleCheck.lazy(webSocketServiceProvider), notificationServiceProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(Provider<AuthApi> authApiProvider,
      Provider<UserApi> userApiProvider, Provider<TokenManager> tokenManagerProvider,
      Provider<ChatWebSocketService> webSocketServiceProvider,
      Provider<NotificationService> notificationServiceProvider) {
    return new AuthRepositoryImpl_Factory(authApiProvider, userApiProvider, tokenManagerProvider, webSocketServiceProvider, notificationServiceProvider);
  }

  /**
   * Takes the WebSocket service as a Lazy, so a direct caller must supply a Lazy wrapper, not a
   * built service.
   */
  public static AuthRepositoryImpl newInstance(AuthApi authApi, UserApi userApi,
      TokenManager tokenManager, Lazy<ChatWebSocketService> webSocketService,
      NotificationService notificationService) {
    return new AuthRepositoryImpl(authApi, userApi, tokenManager, webSocketService, notificationService);
  }
}
