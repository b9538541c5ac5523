package com.priletec.app.domain.model

/**
 * Representa um mensagem em uma conversa.
 */
data class Message(
    val id: String,
    val conversationId: String,
    val senderId: String?,
    val senderDisplayName: String?,
    val senderIsAnonymous: Boolean?,
    val messageType: MessageType,
    val content: MessageContent,
    val status: MessageStatus,
    val hasTip: Boolean,
    val tipAmount: Int,
    val createdAt: String?,
    val expiresAt: String,
    val remainingSeconds: Long,
)
