/*
 * Gson model of one wallet transaction. Type and status arrive as plain strings, and amounts as
 * decimals next to an integer nearsAmount, a commission amount and a commission percentage.
 */
package com.priletec.app.data.remote.dto.wallet

import com.google.gson.annotations.SerializedName

/**
 * The six nullable fields may be absent from the JSON, and createdAt and completedAt stay unparsed
 * strings.
 */
data class TransactionDto(
    @SerializedName("id") val id: String,
    @SerializedName("transactionType") val transactionType: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("nearsAmount") val nearsAmount: Int,
    @SerializedName("commissionAmount") val commissionAmount: Double,
    @SerializedName("commissionPercentage") val commissionPercentage: Double,
    @SerializedName("status") val status: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("paymentGateway") val paymentGateway: String? = null,
    @SerializedName("relatedRequestId") val relatedRequestId: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("completedAt") val completedAt: String? = null
)
