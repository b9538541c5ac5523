package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

/** Entrada individual del historial de ganancias. */
data class EarningsEntryDto(
    @SerializedName("id") val id: String,
    @SerializedName("sourceType") val sourceType: String,
    @SerializedName("sourceId") val sourceId: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("currency") val currency: String,
    @SerializedName("status") val status: String,
    @SerializedName("availableAt") val availableAt: String?,
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("proofUrl") val proofUrl: String? = null,
    @SerializedName("simulado") val simulado: Boolean = false
)
