/*
 * Message kinds; parsing matches names case-sensitively, and unknown strings become TEXT.
 */
package com.priletec.app.domain.model

enum class MessageType {
    TEXT, IMAGE, VIDEO, SYSTEM, TIP;

    companion object {
        fun fromString(value: String): MessageType {
            return entries.find { it.name == value } ?: TEXT
        }
    }
}
