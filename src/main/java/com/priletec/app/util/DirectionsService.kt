package com.priletec.app.util

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Rutas a pie entre dos puntos. La app no tiene un servicio de rutas configurado, así que
 * no hay ruta (null) y quien llama traza una línea recta.
 */
@Singleton
class DirectionsService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    suspend fun getWalkingRoute(origin: LatLng, destination: LatLng): List<LatLng>? = null
}
