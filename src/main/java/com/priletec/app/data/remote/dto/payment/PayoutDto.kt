/*
 * Describes one payout as read from JSON, with its amount, currency, method and status, plus a
 * proof URL and request and completion times kept as nullable, unparsed strings.
 */
package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

data class PayoutDto(
    @SerializedName("id") val id: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("currency") val currency: String,
    @SerializedName("method") val method: String,
    @SerializedName("status") val status: String,
    @SerializedName("proofUrl") val proofUrl: String?,
    @SerializedName("requestedAt") val requestedAt: String?,
    @SerializedName("completedAt") val completedAt: String?
)
