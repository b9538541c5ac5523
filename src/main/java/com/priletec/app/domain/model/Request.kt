/*
 * Holds one request as a data class with read-only properties: its location, content rules, reward
 * and commission amounts, status and timestamps, along with the requester, an optional responder,
 * ratings and media.
 */
package com.priletec.app.domain.model

/**
 * All timestamps are kept as raw strings, so callers must parse them before comparing. rewardPen
 * is the only parameter with a default, so it can be left out and is then null.
 */
data class Request(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val locationAddress: String,
    val locationReference: String?,
    val radiusMeters: Int,
    val description: String,
    val contentType: ContentType,
    val maxDurationMinutes: Int,
    val expiresAt: String,
    val remainingSeconds: Long,
    val trustMode: TrustMode,
    val isTrustModeActive: Boolean,
    val trustModeExpiresAt: String?,
    val rewardNears: Int,
    val rewardPen: Double? = null,
    val finalReward: Int,
    val commissionAmount: Int,
    val commissionPercentage: Double,
    val status: RequestStatus,
    val acceptedAt: String?,
    val deliveredAt: String?,
    val completedAt: String?,
    val cancelledAt: String?,
    val cancellationReason: String?,
    val requester: RequestUser,
    val responder: RequestUser?,
    val requesterRating: Rating?,
    val responderRating: Rating?,
    val media: List<Media>,
    val viewCount: Int,
    val createdAt: String,
    val updatedAt: String?
)
