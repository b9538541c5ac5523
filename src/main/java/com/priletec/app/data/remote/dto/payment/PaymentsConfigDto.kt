/*
 * Holds the payment settings that Gson reads from JSON, each field bound by its @SerializedName
 * key: reward and payout minimums, service and processing fee rates, the earnings hold in hours,
 * the currency, in-app purchase tiers and an optional public key.
 */
package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

data class PaymentsConfigDto(
    @SerializedName("mode") val mode: String,
    @SerializedName("minRewardPen") val minRewardPen: Double,
    @SerializedName("serviceFeeRate") val serviceFeeRate: Double,
    @SerializedName("minPayoutPen") val minPayoutPen: Double,
    @SerializedName("earningsHoldHours") val earningsHoldHours: Int,
    @SerializedName("currency") val currency: String,
    @SerializedName("processingFeeRate") val processingFeeRate: Double = 0.04,
    @SerializedName("processingFeeFixedPen") val processingFeeFixedPen: Double = 1.00,
    @SerializedName("iapTiers") val iapTiers: List<IapTierDto> = emptyList(),
    @SerializedName("mercadoPagoPublicKey") val mercadoPagoPublicKey: String? = null
)
