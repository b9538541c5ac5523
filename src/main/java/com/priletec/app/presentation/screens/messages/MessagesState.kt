package com.priletec.app.presentation.screens.messages

import com.priletec.app.domain.model.ConversationListItem
import com.priletec.app.domain.model.Request

/**
 * UI state for the Messages screen
 */
data class MessagesState(
    val conversations: List<ConversationListItem> = emptyList(),
    val pendingRequests: List<Request> = emptyList(),
    val respondingRequests: List<Request> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingPending: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val selectedTab: MessagesTab = MessagesTab.RECIENTES,
    val showRatingDialog: Boolean = false,
    val conversationToRate: ConversationListItem? = null,
    val ratedConversationIds: Set<String> = emptySet(),
    val unreadCount: Int = 0,
    val nearsBalance: Int = 0,
    val isDirect: Boolean = false
)
