/*
 * Holds everything the chat screen displays or acts on as one immutable snapshot: the conversation
 * and its messages, the composer draft with tip and media fields, paging and connection flags,
 * dialog visibility, and paid-unlock details such as the quote and saved cards. Because every
 * field is a val, any change means building a new instance, for example with the generated copy.
 */
package com.priletec.app.presentation.screens.chat

import com.priletec.app.data.remote.dto.chat.UnlockQuoteDto
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.domain.model.ChatParticipant
import com.priletec.app.domain.model.Conversation
import com.priletec.app.domain.model.Message

/**
 * The defaults form the starting snapshot: no conversation, no messages, nothing loading, page 0
 * with hasMoreMessages true, tipAmount 1 and minMediaPricePen 1.50. Generated equality compares
 * every field, including the full messages list, so two snapshots are equal only when all of them
 * match.
 */
data class ChatState(
    val conversation: Conversation? = null,
    val messages: List<Message> = emptyList(),
    val currentUserId: String = "",
    val otherUser: ChatParticipant? = null,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isSending: Boolean = false,
    val messageText: String = "",
    val includeTip: Boolean = false,
    val tipAmount: Int = 1,
    val selectedMediaUri: String? = null,
    val selectedMediaType: String? = null,
    val mediaCaption: String? = null,
    val mediaPrice: Int = 0,
    val mediaPricePen: Double = 0.0,
    val uploadProgress: Float = 0f,
    val isOtherUserTyping: Boolean = false,
    val isOtherUserOnline: Boolean = false,
    val tipsEnabled: Boolean = true,
    val canSendPaidMedia: Boolean = false,
    val currentPage: Int = 0,
    val hasMoreMessages: Boolean = true,
    val isWebSocketConnected: Boolean = false,
    val error: String? = null,
    val showTipDialog: Boolean = false,
    val showMediaPriceDialog: Boolean = false,
    val showUnlockConfirmDialog: Boolean = false,
    val showMediaPickerDialog: Boolean = false,
    val messageToUnlock: Message? = null,
    val remainingSeconds: Long = 0L,
    val isExpired: Boolean = false,
    val userBalance: Int = 0,
    val maxMediaPrice: Int = 0,
    val isDirect: Boolean = false,
    val minMediaPricePen: Double = 1.50,
    val maxMediaPricePen: Double = 0.0,
    val unlockQuote: UnlockQuoteDto? = null,
    val savedCards: List<SavedCardDto> = emptyList(),
    val showUnlockCardPicker: Boolean = false,
    val unlockCvvCard: SavedCardDto? = null,
    val isPayingUnlock: Boolean = false,
    val conversationNotFound: Boolean = false,
    val isCurrentUserCreator: Boolean = false,
    val replyTo: Message? = null
)
