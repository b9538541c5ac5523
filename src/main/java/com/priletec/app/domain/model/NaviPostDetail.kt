package com.priletec.app.domain.model

/**
 * Data class containing all NaviPost information for the detail screen.
 */
data class NaviPostDetail(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val locationAddress: String?,
    val description: String,
    val contentType: NaviContentType,
    val thumbnailUrl: String?,
    val contentUrl: String?,
    val isFree: Boolean,
    val payModel: NaviPayModel?,
    val pricePerView: Int?,
    val priceTier: Int?,
    val iapProductId: String?,
    val isUnlocked: Boolean,
    val isAuthor: Boolean,
    val hasReported: Boolean,
    val author: NaviAuthor,
    val unlockCount: Int,
    val viewCount: Int,
    val remainingSeconds: Long,
    val createdAt: String?
)
