/*
 * Holds one nearby request as an immutable value: location and radius, measured distance, preview,
 * expiry, rewards, trust settings and requester details.
 */
package com.priletec.app.domain.model

/**
 * Only rewardPen has a default (null), so callers may omit it; expiresAt and createdAt stay
 * unparsed strings.
 */
data class NearbyRequest(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val locationAddress: String,
    val radiusMeters: Int,
    val distanceMeters: Double,
    val descriptionPreview: String,
    val contentType: ContentType,
    val expiresAt: String,
    val remainingSeconds: Long,
    val rewardNears: Int,
    val rewardPen: Double? = null,
    val trustMode: TrustMode,
    val isTrustModeActive: Boolean,
    val requesterDisplayName: String,
    val requesterPhotoUrl: String?,
    val requesterReputation: Double,
    val isAnonymousRequester: Boolean,
    val createdAt: String
)
