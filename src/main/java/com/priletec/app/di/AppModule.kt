/*
 * Hilt module in the application-wide singleton component that builds three utility services by
 * calling their constructors directly. Each gets the application Context, not an Activity's, so
 * one instance can live as long as the process. PlacesService and LocationUpdateManager also take
 * LocationService from the graph.
 */
package com.priletec.app.di

import android.content.Context
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.UserApi
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.LocationService
import com.priletec.app.util.LocationUpdateManager
import com.priletec.app.util.PlacesService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideCloudinaryService(@ApplicationContext context: Context): CloudinaryService =
        CloudinaryService(context)

    @Provides
    @Singleton
    fun providePlacesService(
        @ApplicationContext context: Context,
        locationService: LocationService
    ): PlacesService = PlacesService(context, locationService)

    /**
     * Of the three providers here, only this one reaches the network layer: it receives UserApi,
     * built by NetworkModule, and TokenManager besides location.
     */
    @Provides
    @Singleton
    fun provideLocationUpdateManager(
        @ApplicationContext context: Context,
        locationService: LocationService,
        userApi: UserApi,
        tokenManager: TokenManager
    ): LocationUpdateManager = LocationUpdateManager(context, locationService, userApi, tokenManager)
}
