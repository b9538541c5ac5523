package com.priletec.app.domain.model

/**
 * Representa o conteudo de uma mensagem.
 */
data class MessageContent(
    val text: String?,
    val media: MessageMedia?,
    val systemEvent: SystemEvent?,
)
