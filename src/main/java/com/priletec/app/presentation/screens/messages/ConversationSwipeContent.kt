/*
 * Renders one conversation row inside a RowScope, wiring click and rate callbacks and marking the
 * row rated when its id is in the state's rated set.
 */
package com.priletec.app.presentation.screens.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.priletec.app.domain.model.ConversationListItem
import com.priletec.app.presentation.screens.messages.components.ConversationItem

class ConversationSwipeContent(
    private val conversation: ConversationListItem,
    private val onNavigateToChat: (String) -> Unit,
    private val viewModel: MessagesViewModel,
    private val state: State<MessagesState>
) {
    @Composable
    fun RowScope.Content() {
        // Keying remember on its inputs keeps the same callback objects across recompositions
        // until the navigation lambda, view model or conversation changes.
        ConversationItem(
            conversation = conversation,
            onClick = remember(onNavigateToChat, conversation) { OpenChatAction(onNavigateToChat, conversation) },
            onRateClick = remember(viewModel, conversation) { ShowRatingAction(viewModel, conversation) },
            isRated = conversation.id in state.value.ratedConversationIds
        )
    }
}
