/*
 * Holds one chat linked to a request, between a requester and a responder, with its last message
 * preview, unread count, tip totals and expiry data.
 */
package com.priletec.app.domain.model

/**
 * Status stays a raw string here, unlike ConversationListItem; the two original reward fields
 * default to 0 and null.
 */
data class Conversation(
    val id: String,
    val requestId: String,
    val requestDescription: String?,
    val requestThumbnail: String?,
    val requester: ChatParticipant,
    val responder: ChatParticipant,
    val lastMessage: MessagePreview?,
    val unreadCount: Int,
    val tipsEnabled: Boolean,
    val totalTipsReceived: Int,
    val status: String,
    val expiresAt: String,
    val remainingSeconds: Long,
    val createdAt: String?,
    val updatedAt: String?,
    val originalRewardNears: Int = 0,
    val originalRewardPen: Double? = null
)
