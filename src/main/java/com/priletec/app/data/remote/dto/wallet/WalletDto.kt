/*
 * Wallet as returned by the server. Money amounts are Double and Nears are whole-number Int, each
 * given as total, withdrawable and frozen.
 */
package com.priletec.app.data.remote.dto.wallet

import com.google.gson.annotations.SerializedName

data class WalletDto(
    @SerializedName("id") val id: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("totalBalance") val totalBalance: Double,
    @SerializedName("withdrawableBalance") val withdrawableBalance: Double,
    @SerializedName("frozenBalance") val frozenBalance: Double,
    @SerializedName("totalNears") val totalNears: Int,
    @SerializedName("withdrawableNears") val withdrawableNears: Int,
    @SerializedName("frozenNears") val frozenNears: Int
)
