/*
 * Request body with a single integer, serialized as {"nearsAmount": n}.
 */
package com.priletec.app.data.remote.dto.wallet

import com.google.gson.annotations.SerializedName

data class CreatePaymentIntentRequestDto(
    @SerializedName("nearsAmount") val nearsAmount: Int
)
