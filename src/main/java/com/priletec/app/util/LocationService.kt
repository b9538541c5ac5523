/*
 * Reads the device location through the platform LocationManager, trying GPS before the network
 * provider. It returns null instead of throwing when permission, an enabled provider or the
 * location itself is missing.
 */
package com.priletec.app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Ubicación del dispositivo desde android.location.LocationManager (GPS o red).
 * Sin permiso o sin proveedor activo devuelve null.
 */
@Singleton
class LocationService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Either the fine or the coarse permission is enough for both lookups.
     */
    fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** Una ubicación actual del primer proveedor activo (GPS, luego red). */
    suspend fun getCurrentLocation(): Location? {
        if (!hasLocationPermission()) return null
        // Only the first enabled provider in PROVIDERS is asked; with GPS off and network on, the
        // network provider answers.
        val provider = PROVIDERS.firstOrNull { locationManager.isProviderEnabled(it) } ?: return null
        return suspendCancellableCoroutine { cont ->
            val signal = CancellationSignal()
            // Cancelling the coroutine cancels the platform request through the signal.
            cont.invokeOnCancellation { signal.cancel() }
            try {
                // The callback runs on the main executor and may pass null; the isActive check
                // keeps a late answer from resuming a cancelled continuation.
                LocationManagerCompat.getCurrentLocation(
                    locationManager, provider, signal, ContextCompat.getMainExecutor(context)
                ) { location -> if (cont.isActive) cont.resume(location) }
            } catch (e: SecurityException) {
                // Permission can be revoked between the check and the call, which then throws
                // SecurityException.
                cont.resume(null)
            }
        }
    }

    /** La última ubicación conocida más reciente entre GPS y red. */
    suspend fun getLastKnownLocation(): Location? {
        if (!hasLocationPermission()) return null
        return try {
            // Of the providers' cached fixes, the one with the latest time wins; no cached fix
            // gives null.
            PROVIDERS.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    companion object {
        private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    }
}
