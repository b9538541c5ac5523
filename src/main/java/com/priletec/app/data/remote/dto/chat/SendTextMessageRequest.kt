/*
 * Holds the body for sending a chat text message, with an optional tip flag and amount.
 */
package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

data class SendTextMessageRequest(
    @SerializedName("text")       val text: String,
    @SerializedName("includeTip") val includeTip: Boolean = false,
    @SerializedName("tipAmount")  val tipAmount: Int? = null,
)
