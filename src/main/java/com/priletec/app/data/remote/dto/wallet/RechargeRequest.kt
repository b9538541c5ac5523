/*
 * Request body naming a nearsAmount and a payment gateway. externalTransactionId defaults to null,
 * and default Gson settings leave null fields out of the JSON.
 */
package com.priletec.app.data.remote.dto.wallet

import com.google.gson.annotations.SerializedName

data class RechargeRequest(
    @SerializedName("nearsAmount") val nearsAmount: Int,
    @SerializedName("paymentGateway") val paymentGateway: String,
    @SerializedName("externalTransactionId") val externalTransactionId: String? = null
)
