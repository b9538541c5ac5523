package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

/** Resumen de ganancias. */
data class EarningsSummaryDto(
    @SerializedName("pendingAmount") val pendingAmount: Double,
    @SerializedName("availableAmount") val availableAmount: Double,
    @SerializedName("paidAmount") val paidAmount: Double,
    @SerializedName("currency") val currency: String,
    @SerializedName("minPayout") val minPayout: Double,
    @SerializedName("canRequestPayout") val canRequestPayout: Boolean
)
