/*
 * Fills three fields of an existing FCMService from Dagger providers: a TokenManager, a
 * NotificationService and a UserApi. injectMembers reads each provider once per call and hands the
 * value to a static setter. Each setter assigns the field directly, so those fields must be
 * reachable from this package. The static setters can also be called on their own to set a single
 * field.
 */
package com.priletec.app.util;

import com.priletec.app.data.local.preferences.TokenManager;
import com.priletec.app.data.remote.api.UserApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FCMService_MembersInjector implements MembersInjector<FCMService> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<NotificationService> notificationServiceProvider;

  private final Provider<UserApi> userApiProvider;

  public FCMService_MembersInjector(Provider<TokenManager> tokenManagerProvider,
      Provider<NotificationService> notificationServiceProvider,
      Provider<UserApi> userApiProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.notificationServiceProvider = notificationServiceProvider;
    this.userApiProvider = userApiProvider;
  }

  public static MembersInjector<FCMService> create(Provider<TokenManager> tokenManagerProvider,
      Provider<NotificationService> notificationServiceProvider,
      Provider<UserApi> userApiProvider) {
    return new FCMService_MembersInjector(tokenManagerProvider, notificationServiceProvider, userApiProvider);
  }

  @Override
  public void injectMembers(FCMService instance) {
    // Providers are queried in this order on every injection. A second injectMembers call asks
    // them again and overwrites the fields.
    injectTokenManager(instance, tokenManagerProvider.get());
    injectNotificationService(instance, notificationServiceProvider.get());
    injectUserApi(instance, userApiProvider.get());
  }

  public static void injectTokenManager(FCMService instance, TokenManager tokenManager) {
    instance.tokenManager = tokenManager;
  }

  public static void injectNotificationService(FCMService instance,
      NotificationService notificationService) {
    instance.notificationService = notificationService;
  }

  public static void injectUserApi(FCMService instance, UserApi userApi) {
    instance.userApi = userApi;
  }
}
