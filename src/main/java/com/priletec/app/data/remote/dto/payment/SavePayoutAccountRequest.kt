/*
 * Gson request body for saving a payout account: holderName and type are required, while yapePhone
 * and bankCci default to null.
 */
package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

data class SavePayoutAccountRequest(
    @SerializedName("type") val type: String,
    @SerializedName("yapePhone") val yapePhone: String? = null,
    @SerializedName("bankCci") val bankCci: String? = null,
    @SerializedName("holderName") val holderName: String
)
