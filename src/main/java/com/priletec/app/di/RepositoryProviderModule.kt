/*
 * Builds AuthRepositoryImpl with @Provides instead of a @Binds mapping. It receives
 * ChatWebSocketService wrapped in dagger.Lazy, so the socket service is not constructed until the
 * repository first calls get(), and each later get() returns that same instance.
 */
package com.priletec.app.di

import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.UserApi
import com.priletec.app.data.remote.websocket.ChatWebSocketService
import com.priletec.app.data.repository.AuthRepositoryImpl
import com.priletec.app.domain.repository.AuthRepository
import com.priletec.app.util.NotificationService
import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RepositoryProviderModule {

    /**
     * The result is typed as the AuthRepository interface, which is what consumers such as
     * LoginViewModel inject.
     */
    @Provides
    @Singleton
    fun provideAuthRepository(
        authApi: AuthApi,
        userApi: UserApi,
        tokenManager: TokenManager,
        webSocketService: Lazy<ChatWebSocketService>,
        notificationService: NotificationService
    ): AuthRepository = AuthRepositoryImpl(authApi, userApi, tokenManager, webSocketService, notificationService)
}
