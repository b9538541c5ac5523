/*
 * Maps each domain repository interface to its data-layer implementation with @Binds, so injecting
 * ChatRepository yields a ChatRepositoryImpl. @Binds has no body: each implementation must itself
 * be injectable, for example through an @Inject constructor. @Singleton means every consumer of
 * one interface shares one implementation instance. AuthRepository is not bound here;
 * RepositoryProviderModule builds it by hand.
 */
package com.priletec.app.di

import com.priletec.app.data.repository.ABTrustRepositoryImpl
import com.priletec.app.data.repository.ChatRepositoryImpl
import com.priletec.app.data.repository.NaviRepositoryImpl
import com.priletec.app.data.repository.PaymentRepositoryImpl
import com.priletec.app.data.repository.RequestRepositoryImpl
import com.priletec.app.data.repository.WalletRepositoryImpl
import com.priletec.app.domain.repository.ABTrustRepository
import com.priletec.app.domain.repository.ChatRepository
import com.priletec.app.domain.repository.NaviRepository
import com.priletec.app.domain.repository.PaymentRepository
import com.priletec.app.domain.repository.RequestRepository
import com.priletec.app.domain.repository.WalletRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    /**
     * The parameter type must be a subtype of the return type; swapping an implementation means
     * changing only this parameter.
     */
    @Binds
    @Singleton
    abstract fun bindChatRepository(impl: ChatRepositoryImpl): ChatRepository

    @Binds
    @Singleton
    abstract fun bindRequestRepository(impl: RequestRepositoryImpl): RequestRepository

    @Binds
    @Singleton
    abstract fun bindWalletRepository(impl: WalletRepositoryImpl): WalletRepository

    @Binds
    @Singleton
    abstract fun bindPaymentRepository(impl: PaymentRepositoryImpl): PaymentRepository

    @Binds
    @Singleton
    abstract fun bindNaviRepository(impl: NaviRepositoryImpl): NaviRepository

    @Binds
    @Singleton
    abstract fun bindABTrustRepository(impl: ABTrustRepositoryImpl): ABTrustRepository
}
