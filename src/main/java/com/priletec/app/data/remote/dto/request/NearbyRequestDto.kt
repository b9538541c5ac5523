package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

/**
 * DTO pour une demande à proximité.
 */
data class NearbyRequestDto(
    @SerializedName("id")
    val id: String,

    @SerializedName("latitude")
    val latitude: Double,

    @SerializedName("longitude")
    val longitude: Double,

    @SerializedName("locationAddress")
    val locationAddress: String,

    @SerializedName("radiusMeters")
    val radiusMeters: Int,

    @SerializedName("distanceMeters")
    val distanceMeters: Double,

    @SerializedName("descriptionPreview")
    val descriptionPreview: String,

    @SerializedName("contentType")
    val contentType: String,

    @SerializedName("expiresAt")
    val expiresAt: String,

    @SerializedName("remainingSeconds")
    val remainingSeconds: Long,

    @SerializedName("rewardNears")
    val rewardNears: Int,

    @SerializedName("rewardPen")
    val rewardPen: Double? = null,

    @SerializedName("trustMode")
    val trustMode: String,

    @SerializedName("isTrustModeActive")
    val isTrustModeActive: Boolean,

    @SerializedName("requesterDisplayName")
    val requesterDisplayName: String,

    @SerializedName("requesterPhotoUrl")
    val requesterPhotoUrl: String? = null,

    @SerializedName("requesterReputation")
    val requesterReputation: Double,

    @SerializedName("isAnonymousRequester")
    val isAnonymousRequester: Boolean,

    @SerializedName("createdAt")
    val createdAt: String
)
