/*
 * Carries the server's checkout answer for a request payment as parsed by Gson: payment and
 * request ids, reward, fee and total amounts with currency and status, and a preference id, public
 * key and checkout URL that may each be null.
 */
package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

data class RequestCheckoutDto(
    @SerializedName("paymentId") val paymentId: String,
    @SerializedName("requestId") val requestId: String,
    @SerializedName("preferenceId") val preferenceId: String?,
    @SerializedName("publicKey") val publicKey: String?,
    @SerializedName("checkoutUrl") val checkoutUrl: String?,
    @SerializedName("rewardAmount") val rewardAmount: Double,
    @SerializedName("feeAmount") val feeAmount: Double,
    @SerializedName("totalAmount") val totalAmount: Double,
    @SerializedName("currency") val currency: String,
    @SerializedName("status") val status: String
)
