package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Quote for unlocking a message: reward, fee and total amounts, and whether
 * it has already been paid.
 */
data class UnlockQuoteDto(
    @SerializedName("messageId")    val messageId: String,
    @SerializedName("rewardAmount") val rewardAmount: Double = 0.0,
    @SerializedName("feeAmount")    val feeAmount: Double = 0.0,
    @SerializedName("totalAmount")  val totalAmount: Double = 0.0,
    @SerializedName("alreadyPaid")  val alreadyPaid: Boolean = false,
)
