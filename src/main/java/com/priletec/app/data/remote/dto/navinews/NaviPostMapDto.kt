/*
 * Holds one post's map summary: coordinates, a shortened description, pricing and unlock state,
 * with expiry given as both a timestamp string and remaining seconds.
 */
package com.priletec.app.data.remote.dto.navinews

/**
 * Only priceTier and iapProductId have defaults (null), so those two may be left out; every other
 * field must be supplied.
 */
data class NaviPostMapDto(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val descriptionPreview: String?,
    val thumbnailUrl: String?,
    val contentType: String,
    val isFree: Boolean,
    val payModel: String?,
    val pricePerView: Int?,
    /** See NaviPostDetailDto.priceTier. */
    val priceTier: Int? = null,
    /** In-app purchase product ID, if any. */
    val iapProductId: String? = null,
    val isUnlocked: Boolean,
    val unlockCount: Int,
    val expiresAt: String?,
    val remainingSeconds: Long
)
