package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

/** Tier de compra IAP. */
data class IapTierDto(
    @SerializedName("level") val level: Int,
    @SerializedName("productId") val productId: String,
    @SerializedName("pricePen") val pricePen: Double,
    @SerializedName("authorEarningPen") val authorEarningPen: Double = 0.0
)
