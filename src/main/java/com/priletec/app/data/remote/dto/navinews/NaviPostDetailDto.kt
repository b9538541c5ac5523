package com.priletec.app.data.remote.dto.navinews

/**
 * Full post with current-user flags. priceTier, iapProductId and hasReported have defaults but sit
 * among required fields, so a constructor call leaving them out must use named arguments.
 */
data class NaviPostDetailDto(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val locationAddress: String?,
    val description: String,
    val contentType: String,
    val thumbnailUrl: String?,
    val contentUrl: String?,
    val isFree: Boolean,
    val payModel: String?,
    val pricePerView: Int?,
    /**
     * Price tier. Defaults to null when the field is absent.
     */
    val priceTier: Int? = null,
    /**
     * In-app purchase product ID, if any.
     */
    val iapProductId: String? = null,
    val isUnlocked: Boolean,
    val isAuthor: Boolean,
    /** Has the current user already filed a report on this post? */
    val hasReported: Boolean = false,
    val author: NaviAuthorDto,
    val unlockCount: Int,
    /** 누적 조회수 */
    val viewCount: Int,
    val expiresAt: String?,
    val remainingSeconds: Long,
    val createdAt: String?
)
