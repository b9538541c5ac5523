package com.priletec.app.util

import android.content.Context
import android.util.Log
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.UpdateLocationRequest
import com.priletec.app.data.remote.api.UserApi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Gestor centralizado de actualizaciones de ubicación.
 * Actualiza la ubicación del usuario periódicamente y cuando se solicita explícitamente.
 */
@Singleton
class LocationUpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val locationService: LocationService,
    private val userApi: UserApi,
    private val tokenManager: TokenManager
) {
    companion object {
        private const val TAG = "LocationUpdateManager"
        /**
         * This must stay above MIN_UPDATE_INTERVAL_MS, or the loop's own unforced calls would be
         * skipped as too recent.
         */
        private const val UPDATE_INTERVAL_MS = 2 * 60 * 1000L // 2 minutos para actualizaciones automáticas
        private const val MIN_UPDATE_INTERVAL_MS = 60 * 1000L // Mínimo 1 minuto entre actualizaciones no forzadas
    }
    
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the shared scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var updateJob: Job? = null
    private var lastUpdateTime: Long = 0L
    private var lastUserId: String? = null
    private val mutex = Mutex()
    
    /**
     * Iniciar actualizaciones periódicas de ubicación.
     * Solo actualiza si el usuario está logueado.
     */
    fun startPeriodicUpdates() {
        if (updateJob?.isActive == true) {
            Log.d(TAG, "Las actualizaciones ya están activas")
            return
        }
        
        Log.d(TAG, "🚀 Iniciando actualizaciones periódicas de ubicación")
        
        updateJob = scope.launch {
            while (isActive) {
                try {
                    // Verificar si el usuario está logueado
                    val isLoggedIn = tokenManager.isLoggedIn().first()
                    if (!isLoggedIn) {
                        Log.d(TAG, "Usuario no logueado, pausando actualizaciones")
                        // Keep polling while logged out so updates resume within one interval
                        // after login.
                        delay(UPDATE_INTERVAL_MS)
                        continue
                    }
                    
                    // Actualizar ubicación
                    updateLocationNow(force = false)
                    
                    // Esperar antes del siguiente ciclo
                    delay(UPDATE_INTERVAL_MS)
                } catch (e: CancellationException) {
                    // Rethrow cancellation so stopPeriodicUpdates can end the loop instead of the
                    // generic handler swallowing it.
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Error en el ciclo de actualización: ${e.message}")
                    delay(UPDATE_INTERVAL_MS)
                }
            }
        }
    }
    
    /**
     * Detener actualizaciones periódicas.
     */
    fun stopPeriodicUpdates() {
        Log.d(TAG, "⏹️ Deteniendo actualizaciones periódicas de ubicación")
        updateJob?.cancel()
        // Clearing the job lets startPeriodicUpdates launch a new loop later.
        updateJob = null
    }
    
    /**
     * Actualizar ubicación inmediatamente.
     * 
     * @param force Si es true, actualiza sin verificar el tiempo mínimo
     * @return true si se actualizó correctamente, false si hubo error o se omitió
     */
    suspend fun updateLocationNow(force: Boolean = false): Boolean {
        // The lock serialises periodic and on-demand calls, so the throttle check and the
        // timestamp update cannot interleave.
        return mutex.withLock {
            val currentTime = System.currentTimeMillis()
            // Si no se puede leer el usuario, se trata como desconocido
            val currentUserId = try {
                tokenManager.getUserIdOnce()
            } catch (e: Exception) {
                null
            }
            // A null id never counts as a change. lastUserId is stored only after a successful
            // send, so a new user keeps bypassing the throttle until one send succeeds.
            val userChanged = currentUserId != null && currentUserId != lastUserId
            
            // Verificar si ha pasado suficiente tiempo desde la última actualización.
            // Si cambió el usuario autenticado, forzar actualizacion.
            if (!force && !userChanged && currentTime - lastUpdateTime < MIN_UPDATE_INTERVAL_MS) {
                Log.d(TAG, "Actualización muy reciente, saltando...")
                return@withLock false
            }
            
            val previousLastUpdate = lastUpdateTime
            // Stamp the time before the slow location and network calls, and restore the previous
            // value on every failure path so a failed attempt never blocks the next one for a
            // minute.
            lastUpdateTime = currentTime
            
            return@withLock try {
                val location = locationService.getCurrentLocation()
                
                if (location == null) {
                    Log.w(TAG, "⚠️ No se pudo obtener la ubicación actual")
                    lastUpdateTime = previousLastUpdate // Revertir tiempo si falla
                    return@withLock false
                }
                
                // Enviar a la API
                val response = userApi.updateLocation(
                    UpdateLocationRequest(
                        latitude = location.latitude,
                        longitude = location.longitude
                    )
                )
                
                if (response.success) {
                    lastUserId = currentUserId
                    Log.d(TAG, "📍 Ubicación actualizada: lat=${location.latitude}, lng=${location.longitude}")
                    true
                } else {
                    lastUpdateTime = previousLastUpdate // Revertir si falla
                    Log.e(TAG, "❌ Error actualizando ubicación: ${response.message}")
                    false
                }
            } catch (e: Exception) {
                lastUpdateTime = previousLastUpdate // Revertir si falla
                Log.e(TAG, "❌ Excepción actualizando ubicación: ${e.message}")
                false
            }
        }
    }
    
    /**
     * Actualizar ubicación de forma asíncrona.
     * Útil para llamar desde cualquier lugar sin bloquear.
     */
    fun updateLocationInBackground(force: Boolean = false) {
        // The Boolean result is discarded; this still waits on the same lock as direct callers.
        scope.launch {
            updateLocationNow(force)
        }
    }
}
