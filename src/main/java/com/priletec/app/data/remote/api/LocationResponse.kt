package com.priletec.app.data.remote.api

/**
 * 위치 정보 응답
 */
data class LocationResponse(
    val latitude: Double,
    val longitude: Double,
    val updatedAt: String
)
