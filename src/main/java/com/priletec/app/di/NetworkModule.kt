/*
 * Builds the app's HTTP stack as singletons in a fixed chain: one Gson, an OkHttpClient that adds
 * the bearer token, a Retrofit over both, and one API proxy per interface from that Retrofit.
 * ChatWebSocketService shares the Gson and TokenManager with the HTTP side but not the
 * OkHttpClient. Because each step is @Singleton, every later provider reuses the first instance
 * built instead of creating new clients.
 */
package com.priletec.app.di

import com.google.gson.Gson
import com.priletec.app.BuildConfig
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.ABTrustApi
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.ChatApi
import com.priletec.app.data.remote.api.NaviApi
import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.api.UserApi
import com.priletec.app.data.remote.api.WalletApi
import com.priletec.app.data.remote.websocket.ChatWebSocketService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * A default Gson with no custom adapters; the same instance feeds the Retrofit converter and
     * the chat WebSocket service.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * Every request carries the stored access token as "Authorization: Bearer", like the chat
     * WebSocket; without a session the request goes out without it.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(tokenManager: TokenManager): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenManager.getAccessTokenBlocking()
            // The token is read inside the interceptor on each call, not captured when the client
            // is built, so a login or logout applies to the very next request without recreating
            // this singleton client.
            val request = if (token.isNullOrEmpty()) {
                chain.request()
            } else {
                // OkHttp's header() replaces any Authorization header the caller already set
                // rather than adding a second one.
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            }
            chain.proceed(request)
        }
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Base URL: la propiedad near.api.url, o BuildConfig.BASE_URL. */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("near.api.url", BuildConfig.BASE_URL))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Every API interface below comes from the same Retrofit, so all share one base URL, the token
     * interceptor and the 30-second connect, read and write timeouts.
     */
    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideUserApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    @Provides
    @Singleton
    fun provideChatApi(retrofit: Retrofit): ChatApi = retrofit.create(ChatApi::class.java)

    @Provides
    @Singleton
    fun providePaymentApi(retrofit: Retrofit): PaymentApi = retrofit.create(PaymentApi::class.java)

    @Provides
    @Singleton
    fun provideABTrustApi(retrofit: Retrofit): ABTrustApi = retrofit.create(ABTrustApi::class.java)

    @Provides
    @Singleton
    fun provideNaviApi(retrofit: Retrofit): NaviApi = retrofit.create(NaviApi::class.java)

    @Provides
    @Singleton
    fun provideRequestApi(retrofit: Retrofit): RequestApi = retrofit.create(RequestApi::class.java)

    @Provides
    @Singleton
    fun provideWalletApi(retrofit: Retrofit): WalletApi = retrofit.create(WalletApi::class.java)

    /** One socket service for the whole app: the chat uses it and logout disconnects it. */
    @Provides
    @Singleton
    fun provideChatWebSocketService(tokenManager: TokenManager, gson: Gson): ChatWebSocketService =
        ChatWebSocketService(tokenManager, gson)
}
