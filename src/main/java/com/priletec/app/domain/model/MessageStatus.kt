/*
 * Enumerates message delivery states and parses status names, falling back to SENT.
 */
package com.priletec.app.domain.model

/**
 * Status de entrega da mensagem.
 */
enum class MessageStatus {
    SENDING,
    SENT,
    DELIVERED,
    READ,
    FAILED;

    companion object {
        fun fromString(value: String): MessageStatus {
            // The match is case-sensitive, so "read" or any unknown name yields SENT.
            return entries.find { it.name == value } ?: SENT
        }
    }
}
