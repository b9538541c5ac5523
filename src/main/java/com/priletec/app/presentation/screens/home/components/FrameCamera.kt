package com.priletec.app.presentation.screens.home.components

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState

// Encuadra la cámara sobre los puntos: uno solo se centra a zoom 16, varios se ajustan a sus
// límites, y sin puntos se centra en el fallback.
internal suspend fun frameCamera(fsCamera: CameraPositionState, points: List<LatLng>, fallback: LatLng) {
    try {
        when (points.size) {
            0 -> fsCamera.animate(CameraUpdateFactory.newLatLngZoom(fallback, 15f))
            1 -> fsCamera.animate(CameraUpdateFactory.newLatLngZoom(points.first(), 16f))
            else -> {
                val bounds = LatLngBounds.builder().apply { points.forEach { include(it) } }.build()
                // Padding de 120 px alrededor de los puntos.
                fsCamera.animate(CameraUpdateFactory.newLatLngBounds(bounds, 120))
            }
        }
    } catch (_: Exception) {
        // Si el mapa aún no puede proyectar, se deja la cámara como está.
    }
}
