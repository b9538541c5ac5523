package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

/**
 * Request body carrying the caller's current coordinates when accepting; acceptAnonymously is sent
 * as false unless set.
 */
data class AcceptRequestRequest(
    @SerializedName("currentLatitude") val currentLatitude: Double,
    @SerializedName("currentLongitude") val currentLongitude: Double,
    @SerializedName("acceptAnonymously") val acceptAnonymously: Boolean = false
)
