/*
 * Withdrawal body with an amount in whole Nears and a method. The bank and phone fields default to
 * null, so a caller fills only the ones it has.
 */
package com.priletec.app.data.remote.dto.wallet

import com.google.gson.annotations.SerializedName

data class WithdrawRequest(
    @SerializedName("nearsAmount") val nearsAmount: Int,
    @SerializedName("withdrawalMethod") val withdrawalMethod: String,
    @SerializedName("bankName") val bankName: String? = null,
    @SerializedName("accountNumber") val accountNumber: String? = null,
    @SerializedName("accountHolderName") val accountHolderName: String? = null,
    @SerializedName("phoneNumber") val phoneNumber: String? = null
)
