package com.priletec.app.domain.model

/**
 * Preview de uma mensagem.
 */
data class MessagePreview(
    val content: String,
    val messageType: MessageType,
    val sentAt: String,
    val isFromMe: Boolean,
)
