package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Full conversation details DTO
 */
data class ConversationDto(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("requestId")
    val requestId: String,
    
    @SerializedName("requestDescription")
    val requestDescription: String? = null,

    @SerializedName("requestThumbnail")
    val requestThumbnail: String? = null,
    
    @SerializedName("requester")
    val requester: ChatParticipantDto,
    
    @SerializedName("responder")
    val responder: ChatParticipantDto,
    
    @SerializedName("currentUser")
    val currentUser: ChatParticipantDto? = null,
    
    @SerializedName("otherUser")
    val otherUser: ChatParticipantDto? = null,
    
    @SerializedName("lastMessage")
    val lastMessage: MessagePreviewDto? = null,
    
    @SerializedName("unreadCount")
    val unreadCount: Int? = null,
    
    @SerializedName("tipsEnabled")
    val tipsEnabled: Boolean? = null,
    
    @SerializedName("totalTipsReceived")
    val totalTipsReceived: Int? = null,
    
    @SerializedName("metadata")
    val metadata: ConversationMetadataDto? = null,
    
    @SerializedName("status")
    val status: String,
    
    @SerializedName("expiresAt")
    val expiresAt: String,
    
    @SerializedName("remainingSeconds")
    val remainingSeconds: Long,
    
    @SerializedName("isExpired")
    val isExpired: Boolean? = null,
    
    @SerializedName("createdAt")
    val createdAt: String? = null,
    
    @SerializedName("updatedAt")
    val updatedAt: String? = null
)
