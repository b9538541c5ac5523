/*
 * Response parsed by Gson that pairs a Mercado Pago preference id and public key with a
 * transaction id, the nearsAmount, its amountSoles value and a checkout URL.
 */
package com.priletec.app.data.remote.dto.wallet

import com.google.gson.annotations.SerializedName

data class MercadoPagoPreferenceResponseDto(
    @SerializedName("preferenceId") val preferenceId: String,
    @SerializedName("publicKey") val publicKey: String,
    @SerializedName("transactionId") val transactionId: String,
    @SerializedName("nearsAmount") val nearsAmount: Int,
    @SerializedName("amountSoles") val amountSoles: Double,
    @SerializedName("checkoutUrl") val checkoutUrl: String
)
