package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Media attachment response.
 */
data class MessageMediaDto(
    @SerializedName("url") val url: String? = null,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String? = null,
    @SerializedName("blurredUrl") val blurredUrl: String? = null,
    @SerializedName("mediaType") val mediaType: String,
    @SerializedName("sizeBytes") val sizeBytes: Long? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null,
    @SerializedName("durationSeconds") val durationSeconds: Int? = null,
    @SerializedName("priceNears") val priceNears: Int = 0,
    @SerializedName("pricePen") val pricePen: Double? = null,
    @SerializedName("lockStatus") val lockStatus: String = "UNLOCKED",
    @SerializedName("isLocked") val isLocked: Boolean = false,
    @SerializedName("isPaid") val isPaid: Boolean = false,
    @SerializedName("unlockedAt") val unlockedAt: String? = null
)
