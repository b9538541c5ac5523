package com.priletec.app.data.remote.api

/**
 * Cuerpo de PUT users/location.
 */
data class UpdateLocationRequest(
    val latitude: Double,
    val longitude: Double
)
