/*
 * Describes one row of a conversation list, carrying only the other user's details beside status,
 * counts and expiry.
 */
package com.priletec.app.domain.model

/**
 * isExpired is stored apart from status and remainingSeconds, so nothing here keeps them in
 * agreement; isRated defaults to false.
 */
data class ConversationListItem(
    val id: String,
    val requestId: String,
    val status: ConversationStatus,
    val otherUserId: String,
    val otherUserDisplayName: String,
    val otherUserProfilePhoto: String?,
    val otherUserIsAnonymous: Boolean,
    val lastMessage: LastMessagePreview?,
    val unreadCount: Int,
    val totalMessages: Int,
    val requestThumbnail: String?,
    val expiresAt: String,
    val remainingSeconds: Long,
    val isExpired: Boolean,
    val updatedAt: String?,
    val isRated: Boolean = false // Indica si ya se calificó
)
