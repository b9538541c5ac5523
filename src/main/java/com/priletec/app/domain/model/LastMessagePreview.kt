/*
 * Carries one message's preview text, type, send time and sender-is-me flag.
 */
package com.priletec.app.domain.model

data class LastMessagePreview(
    val contentPreview: String,
    val messageType: String,
    val sentAt: String,
    val isFromMe: Boolean,
)
