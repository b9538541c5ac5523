/*
 * Gson request body for creating a request at a location with a description and reward.
 * contentType and trustMode are plain strings rather than enums, so any string serializes
 * unchecked. Unset fields send 500 meters, PHOTO, 60 minutes and ALL.
 */
package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

/**
 * rewardNears is required while rewardPen and totalPen default to null, so a request can carry
 * only the Nears amount.
 */
data class CreateRequestRequest(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("locationAddress") val locationAddress: String,
    @SerializedName("locationReference") val locationReference: String? = null,
    @SerializedName("radiusMeters") val radiusMeters: Int = 500,
    @SerializedName("description") val description: String,
    @SerializedName("contentType") val contentType: String = "PHOTO",
    @SerializedName("maxDurationMinutes") val maxDurationMinutes: Int = 60,
    @SerializedName("trustMode") val trustMode: String = "ALL",
    @SerializedName("rewardNears") val rewardNears: Int,
    @SerializedName("rewardPen") val rewardPen: Double? = null,
    @SerializedName("totalPen") val totalPen: Double? = null,
    @SerializedName("isAnonymous") val isAnonymous: Boolean = false
)
