/*
 * Holds one request as received over the network, with each property bound by @SerializedName to a
 * JSON key of the same name, so renaming a Kotlin property leaves the wire format unchanged.
 * Status, content type, trust mode and all timestamps stay plain strings here. Nested users,
 * ratings and media come from their own DTO types, and optional fields are nullable.
 */
package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so the class has no no-argument constructor and Gson fills
 * its fields reflectively. Defaults such as commissionAmount = 0 are then not applied for missing
 * keys, and non-null properties like requester can still hold null if the JSON omits them.
 */
data class RequestDto(
    @SerializedName("id") val id: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("locationAddress") val locationAddress: String,
    @SerializedName("locationReference") val locationReference: String? = null,
    @SerializedName("radiusMeters") val radiusMeters: Int,
    @SerializedName("description") val description: String,
    @SerializedName("contentType") val contentType: String,
    @SerializedName("maxDurationMinutes") val maxDurationMinutes: Int,
    @SerializedName("expiresAt") val expiresAt: String,
    @SerializedName("remainingSeconds") val remainingSeconds: Long,
    @SerializedName("trustMode") val trustMode: String,
    @SerializedName("isTrustModeActive") val isTrustModeActive: Boolean,
    @SerializedName("trustModeExpiresAt") val trustModeExpiresAt: String? = null,
    @SerializedName("rewardNears") val rewardNears: Int,
    @SerializedName("rewardPen") val rewardPen: Double? = null,
    @SerializedName("finalReward") val finalReward: Int,
    @SerializedName("commissionAmount") val commissionAmount: Int = 0,
    @SerializedName("commissionPercentage") val commissionPercentage: Double,
    @SerializedName("status") val status: String,
    @SerializedName("acceptedAt") val acceptedAt: String? = null,
    @SerializedName("deliveredAt") val deliveredAt: String? = null,
    @SerializedName("completedAt") val completedAt: String? = null,
    @SerializedName("cancelledAt") val cancelledAt: String? = null,
    @SerializedName("cancellationReason") val cancellationReason: String? = null,
    @SerializedName("requester") val requester: RequestUserDto,
    @SerializedName("responder") val responder: RequestUserDto? = null,
    @SerializedName("requesterRating") val requesterRating: RatingDto? = null,
    @SerializedName("responderRating") val responderRating: RatingDto? = null,
    @SerializedName("media") val media: List<MediaDto>? = null,
    @SerializedName("viewCount") val viewCount: Int,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String? = null
)
