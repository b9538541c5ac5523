package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Message DTOs for chat messaging system.
 */
data class MessageDto(
    @SerializedName("id") val id: String,
    @SerializedName("conversationId") val conversationId: String,
    @SerializedName("senderId") val senderId: String? = null,
    @SerializedName("senderDisplayName") val senderDisplayName: String? = null,
    @SerializedName("senderIsAnonymous") val senderIsAnonymous: Boolean? = null,
    @SerializedName("messageType") val messageType: String,
    @SerializedName("content") val content: MessageContentDto,
    @SerializedName("status") val status: String,
    @SerializedName("hasTip") val hasTip: Boolean = false,
    @SerializedName("tipAmount") val tipAmount: Int = 0,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("expiresAt") val expiresAt: String,
    @SerializedName("remainingSeconds") val remainingSeconds: Long
)
