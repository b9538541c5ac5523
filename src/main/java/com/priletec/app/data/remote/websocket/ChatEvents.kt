package com.priletec.app.data.remote.websocket

/**
 * Indicador de escritura recibido en /topic/chat/{id}/typing.
 */
data class TypingEvent(
    val userId: String,
    val isTyping: Boolean
)

/**
 * Lectura recibida en /topic/chat/{id}/read.
 */
data class ReadEvent(
    val userId: String
)
