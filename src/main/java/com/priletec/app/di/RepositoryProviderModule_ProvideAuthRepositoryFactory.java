/*
 * Supplies an AuthRepository to a Dagger component: each get() call pulls four dependencies from
 * their providers and passes them to RepositoryProviderModule.INSTANCE.provideAuthRepository. The
 * chat WebSocket service is handed over as a Lazy rather than fetched right away. create only
 * stores the providers, so wiring the factory builds nothing until get() runs.
 */
package com.priletec.app.di;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.data.remote.api.AuthApi;
import com.priletec.app.data.remote.api.UserApi;
import com.priletec.app.data.remote.websocket.ChatWebSocketService;
import com.priletec.app.domain.repository.AuthRepository;
import com.priletec.app.util.NotificationService;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryProviderModule_ProvideAuthRepositoryFactory implements Factory<AuthRepository> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<ChatWebSocketService> webSocketServiceProvider;

  private final Provider<NotificationService> notificationServiceProvider;

  public RepositoryProviderModule_ProvideAuthRepositoryFactory(Provider<AuthApi> authApiProvider,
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
  public AuthRepository get() {
    // The four other dependencies are resolved before the call. The WebSocket service is wrapped
    // in DoubleCheck.lazy, so it is only obtained from its provider when the repository first
    // calls get() on it, and that instance is then reused within this repository. Each get()
    // creates a new Lazy, so separate repository instances never share one memoized service
    // through it.
    return provideAuthRepository(authApiProvider.get(), userApiProvider.get(), tokenManagerProvider.get(), DoubleCheck.lazy(webSocketServiceProvider), notificationServiceProvider.get());
  }

  public static RepositoryProviderModule_ProvideAuthRepositoryFactory create(
      Provider<AuthApi> authApiProvider, Provider<UserApi> userApiProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<ChatWebSocketService> webSocketServiceProvider,
      Provider<NotificationService> notificationServiceProvider) {
    return new RepositoryProviderModule_ProvideAuthRepositoryFactory(authApiProvider, userApiProvider, tokenManagerProvider, webSocketServiceProvider, notificationServiceProvider);
  }

  public static AuthRepository provideAuthRepository(AuthApi authApi, UserApi userApi,
      TokenManager tokenManager, Lazy<ChatWebSocketService> webSocketService,
      NotificationService notificationService) {
    // checkNotNullFromProvides throws if the module method returns null, so a null repository is
    // stopped here instead of being injected somewhere else.
    return Preconditions.checkNotNullFromProvides(RepositoryProviderModule.INSTANCE.provideAuthRepository(authApi, userApi, tokenManager, webSocketService, notificationService));
  }
}
