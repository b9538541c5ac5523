/*
 * Renders the messages screen body as a loading spinner, an empty view or a lazy list, chosen from
 * the current MessagesState. The list stacks the optional pending and responding request sections,
 * then the view model's filtered conversations as swipeable rows, then a closing footer. Each
 * row's swipe confirmation is built from the view model, the conversation, the coroutine scope and
 * the snackbar host, so the dismiss decision is made outside this function.
 */
package com.priletec.app.presentation.screens.messages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.priletec.app.domain.model.ConversationListItem

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BoxScope.PullToRefreshContent(
    viewModel: MessagesViewModel,
    state: MessagesState,
    onNavigateToRequestDetail: (String) -> Unit,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    onNavigateToChat: (String) -> Unit,
) {
    // Main content
    when {
        // Branch order matters. While loading with no conversations, the spinner wins even if
        // request lists are non-empty. Once conversations exist, a reload keeps the list on
        // screen.
        state.isLoading && state.conversations.isEmpty() -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = MaterialTheme.colorScheme.tertiary,
                )
            }
        }
        // The empty view needs all three lists empty, and it is reached only when the spinner
        // branch did not match.
        state.conversations.isEmpty() && state.pendingRequests.isEmpty() && state.respondingRequests.isEmpty() -> {
            EmptyMessagesContent()
        }
        else -> {
            // The filter can return an empty list even when state.conversations is not empty. In
            // that case no rows are drawn and the else-if below decides whether to show the
            // footer.
            val filteredConversations = viewModel.getFilteredConversations()

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
            ) {
                // Pending requests section
                if (state.pendingRequests.isNotEmpty()) {
                    // Fixed string keys keep these section items stable when conversation rows are
                    // added or removed beneath them.
                    item(key = "pending_actions") {
                        pendingActions(onNavigateToRequestDetail = onNavigateToRequestDetail, state = state)
                    }
                }

                // Responding requests section
                if (state.respondingRequests.isNotEmpty()) {
                    item(key = "responding_actions") {
                        respondingActions(state = state, onNavigateToRequestDetail = onNavigateToRequestDetail)
                    }
                }

                // Conversations list
                if (filteredConversations.isNotEmpty()) {
                    // Conversation ids serve as LazyColumn keys, so they must be unique within the
                    // filtered list. Compose rejects duplicate keys.
                    items(
                        items = filteredConversations,
                        key = { it.id },
                    ) { conversation: ConversationListItem ->
                        val dismissState = rememberSwipeToDismissBoxState(
                            confirmValueChange = remember(viewModel, conversation, coroutineScope) {
                                // The handler is remembered per viewModel, conversation and scope,
                                // so it is rebuilt only when one of those changes.
                                DismissStateHandler(viewModel, conversation, coroutineScope, snackbarHostState)
                            },
                        )

                        // Only an end-to-start swipe can dismiss a row. Start-to-end is disabled.
                        SwipeToDismissBox(
                            state = dismissState,
                            backgroundContent = { SwipeToDeleteBackground() },
                            enableDismissFromStartToEnd = false,
                            enableDismissFromEndToStart = true,
                            content = swipeContent(conversation, onNavigateToChat, viewModel, state),
                        )

                        // The divider starts 84.dp from the leading edge, so it does not span the
                        // row's start area.
                        HorizontalDivider(
                            modifier = Modifier.padding(start = 84.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                        )
                    }
                } else if (state.pendingRequests.isNotEmpty()) {
                    // No conversations but has pending requests
                    item { NoConversationsFooter() }
                }

                // This footer is appended after every other section, whatever mix of requests and
                // conversations is present.
                item { ListBottomFooter() }
            }
        }
    }
}
