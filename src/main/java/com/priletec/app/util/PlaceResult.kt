package com.priletec.app.util

/**
 * Un resultado de búsqueda de lugares (Google Places u OpenStreetMap).
 */
data class PlaceResult(
    val placeId: String,
    val name: String,
    val address: String
)
