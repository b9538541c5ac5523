/*
 * Keeps a location foreground notification up and turns LocationUpdateManager's periodic updates
 * on or off. It combines two TokenManager flows, login state and the permanent-location setting,
 * with a logical and. If the platform refuses foreground status, the service stops before
 * collecting anything. The first false stops the updates and then the service, and onDestroy stops
 * the updates again and cancels the collecting scope.
 */
package com.priletec.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.priletec.app.R
import com.priletec.app.data.local.preferences.TokenManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Servicio en primer plano que mantiene las actualizaciones periódicas de ubicación
 * mientras hay sesión y la ubicación permanente está activada; se detiene solo si no.
 */
@AndroidEntryPoint
class LocationForegroundService : Hilt_LocationForegroundService() {

    companion object {
        private const val TAG = "LocationFgService"
        private const val CHANNEL_ID = "near_location"
        private const val NOTIFICATION_ID = 4201

        fun iniciar(context: Context) {
            // startForegroundService obliges the started service to call startForeground shortly
            // afterwards, which onCreate does before anything else.
            ContextCompat.startForegroundService(context, Intent(context, LocationForegroundService::class.java))
        }
    }

    @Inject
    lateinit var locationUpdateManager: LocationUpdateManager

    @Inject
    lateinit var tokenManager: TokenManager

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope; the scope lives until
     * onDestroy cancels it.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        // The Hilt base class injects the fields during super.onCreate, so this call must come
        // before the managers are used.
        super.onCreate()
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Ubicación", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_near)
            .setContentTitle("Near")
            .setContentText("Compartiendo tu ubicación para recibir requests cercanas")
            .setOngoing(true)
            .build()
        try {
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } catch (e: Exception) {
            // Sin permiso de ubicación no puede correr en primer plano
            Log.e(TAG, "No se pudo iniciar en primer plano", e)
            stopSelf()
            return
        }

        // combine emits only once both flows have emitted, and distinctUntilChanged drops repeats,
        // so a state that stays true never restarts the updates.
        serviceScope.launch {
            combine(tokenManager.isLoggedIn(), tokenManager.permanentLocation) { logueado, permanente ->
                logueado && permanente
            }.distinctUntilChanged().collect { activa ->
                if (activa) {
                    locationUpdateManager.startPeriodicUpdates()
                } else {
                    locationUpdateManager.stopPeriodicUpdates()
                    // stopSelf leads to onDestroy, which calls stopPeriodicUpdates a second time.
                    stopSelf()
                }
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; onCreate then reads
     * the flows again and decides afresh.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        locationUpdateManager.stopPeriodicUpdates()
        serviceScope.cancel()
        super.onDestroy()
    }
}
