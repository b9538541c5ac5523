package com.priletec.app.domain.model

/**
 * Lightweight DTO for map view (no full media URLs or descriptions).
 */
data class NaviMapPost(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val descriptionPreview: String,
    val thumbnailUrl: String?,
    val contentType: NaviContentType,
    val isFree: Boolean,
    val payModel: NaviPayModel?,
    val pricePerView: Int?,
    val priceTier: Int?,
    val iapProductId: String?,
    val isUnlocked: Boolean,
    val unlockCount: Int,
    val remainingSeconds: Long
)
