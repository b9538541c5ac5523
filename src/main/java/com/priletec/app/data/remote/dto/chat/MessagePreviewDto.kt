/*
 * Holds a short chat message preview that Gson reads from JSON.
 */
package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON keys contentPreview and isFromCurrentUser into the differently named
 * properties content and isFromMe.
 */
data class MessagePreviewDto(
    @SerializedName("contentPreview") val content: String? = null,
    @SerializedName("messageType") val messageType: String = "TEXT",
    @SerializedName("sentAt") val sentAt: String? = null,
    @SerializedName("isFromCurrentUser") val isFromMe: Boolean = false
)
