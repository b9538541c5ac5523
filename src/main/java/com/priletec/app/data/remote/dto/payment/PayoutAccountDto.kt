/*
 * Describes one payout destination parsed from JSON by Gson; only id and type are non-null, so
 * callers must expect the other details to be absent.
 */
package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

data class PayoutAccountDto(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("yapePhone") val yapePhone: String?,
    @SerializedName("bankCci") val bankCci: String?,
    @SerializedName("holderName") val holderName: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("isVerified") val isVerified: Boolean?
)
