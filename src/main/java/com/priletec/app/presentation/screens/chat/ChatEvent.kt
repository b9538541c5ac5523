/*
 * Defines a closed set of chat event types, each carrying an id, a message, a flag or text, so a
 * when over ChatEvent can cover every case without an else branch.
 */
package com.priletec.app.presentation.screens.chat

import com.priletec.app.domain.model.Message

// ── Events ────────────────────────────────────────────────────────────────────

sealed class ChatEvent {
    data class MessageSent(val messageId: String) : ChatEvent()
    data class MediaSent(val messageId: String) : ChatEvent()
    data class MessageReceived(val message: Message) : ChatEvent()
    data class MessagesRead(val userId: String) : ChatEvent()
    /**
     * One class covers both states, with isTyping telling start from stop for the same userId.
     */
    data class UserTyping(val userId: String, val isTyping: Boolean) : ChatEvent()
    data class MediaUnlocked(val messageId: String) : ChatEvent()
    data class ConversationExpired(val conversationId: String) : ChatEvent()
    data class Error(val message: String) : ChatEvent()
}
