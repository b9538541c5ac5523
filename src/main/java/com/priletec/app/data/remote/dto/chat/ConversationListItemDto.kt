package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Conversation list item DTO
 */
data class ConversationListItemDto(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("requestId")
    val requestId: String,
    
    @SerializedName("otherParticipant")
    val otherParticipant: ChatParticipantDto,
    
    @SerializedName("lastMessage")
    val lastMessage: MessagePreviewDto? = null,
    
    @SerializedName("unreadCount")
    val unreadCount: Int = 0,
    
    @SerializedName("requestThumbnail")
    val requestThumbnail: String? = null,
    
    @SerializedName("expiresAt")
    val expiresAt: String,
    
    @SerializedName("remainingSeconds")
    val remainingSeconds: Long,
    
    @SerializedName("status")
    val status: String
)
