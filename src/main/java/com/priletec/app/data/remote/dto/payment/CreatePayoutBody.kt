package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

/** Cuerpo para solicitar un retiro. */
data class CreatePayoutBody(
    @SerializedName("payoutAccountId") val payoutAccountId: String
)
