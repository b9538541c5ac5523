package com.priletec.app.domain.repository

import com.priletec.app.data.remote.dto.chat.UnlockQuoteDto
import com.priletec.app.domain.model.Conversation
import com.priletec.app.domain.model.ConversationListItem
import com.priletec.app.domain.model.Message
import com.priletec.app.util.Resource

/**
 * Conversations, messages and paid-content unlocks for the current user. Paged calls start at page
 * 0 by default, with 20 conversations or 50 messages per page. getConversationByRequestId can
 * succeed with null data when no conversation is linked to the request. A text message carries no
 * tip unless includeTip is set, and tipAmount may still be null. sendMediaMessage defaults
 * priceNears to 0, and pricePen is optional.
 */
interface ChatRepository {

    /** Get all conversations for the current user (paginated) */
    suspend fun getConversations(
        page: Int = 0,
        size: Int = 20,
    ): Resource<List<Conversation>>

    /** Get the conversation list items (paginated) */
    suspend fun getConversationsList(
        page: Int = 0,
        size: Int = 20,
    ): Resource<List<ConversationListItem>>

    /** Get a conversation by its id */
    suspend fun getConversationById(conversationId: String): Resource<Conversation>

    /** Get the conversation linked to a specific request, or null if none */
    suspend fun getConversationByRequestId(requestId: String): Resource<Conversation?>

    /** Get messages in a conversation (paginated) */
    suspend fun getMessages(
        conversationId: String,
        page: Int = 0,
        size: Int = 50,
    ): Resource<List<Message>>

    /** Send a text message in a conversation */
    suspend fun sendTextMessage(
        conversationId: String,
        text: String,
        includeTip: Boolean = false,
        tipAmount: Int? = null,
    ): Resource<Message>

    /** Mark a single message as read */
    suspend fun markMessageAsRead(
        conversationId: String,
        messageId: String,
    ): Resource<Unit>

    /** Mark all messages in a conversation as read */
    suspend fun markConversationAsRead(conversationId: String): Resource<Unit>

    /**
     * Check if a conversation is still active.
     */
    suspend fun isConversationActive(conversationId: String): Resource<Boolean>

    /** True when the current user is a participant in the conversation. */
    suspend fun isParticipant(conversationId: String): Resource<Boolean>

    /**
     * Send a media message (image or video) in a conversation.
     */
    suspend fun sendMediaMessage(
        conversationId: String,
        mediaUrl: String,
        publicId: String,
        thumbnailUrl: String,
        mediaType: String,
        text: String? = null,
        width: Int? = null,
        height: Int? = null,
        sizeBytes: Long? = null,
        durationSeconds: Int? = null,
        priceNears: Int = 0,
        pricePen: Double? = null,
    ): Resource<Message>

    /**
     * Unlock a paid media message. Returns the updated [Message].
     */
    suspend fun unlockMedia(
        conversationId: String,
        messageId: String,
    ): Resource<Message>

    // ─── Quote flow ─────────────────────────────────────

    /**
     * Unlock a quote message in a conversation.
     */
    suspend fun unlockQuote(
        conversationId: String,
        messageId: String,
    ): Resource<UnlockQuoteDto>

    // ─── Conversation configuration ──────────────

    /**
     * Toggle whether tips are allowed on a conversation.
     */
    suspend fun updateTipsSettings(
        conversationId: String,
        enabled: Boolean,
    ): Resource<Unit>
}
