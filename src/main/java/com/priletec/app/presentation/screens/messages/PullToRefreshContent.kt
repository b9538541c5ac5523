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
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.priletec.app.domain.model.ConversationListItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
        // The spinner replaces the list only on a first load; once conversations exist, a reload
        // keeps them on screen.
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
        // All three lists must be empty for the empty screen; any pending or responding request
        // leads to the list branch.
        state.conversations.isEmpty() && state.pendingRequests.isEmpty() && state.respondingRequests.isEmpty() -> {
            EmptyMessagesContent()
        }
        else -> {
            // Rows come from the view model's filtered list, so they may be empty even when the
            // unfiltered conversations are not.
            val filteredConversations = viewModel.filteredConversations

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
            ) {
                // Pending requests section
                if (state.pendingRequests.isNotEmpty()) {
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
                    // Keying by id keeps each row's swipe state with its conversation when rows
                    // are removed; ids must be unique here.
                    items(
                        items = filteredConversations,
                        key = { it.id },
                    ) { conversation: ConversationListItem ->
                        val dismissState = rememberSwipeToDismissBoxState(
                            confirmValueChange = remember(viewModel, conversation, coroutineScope) {
                                { value: SwipeToDismissBoxValue ->
                                    if (value == SwipeToDismissBoxValue.EndToStart) {
                                        // Store conversation info for undo before deleting
                                        val storedName = conversation.otherParticipant.user.displayName
                                        // Captured before deletion so undo can rebuild the
                                        // conversation after it leaves the list.
                                        val storedUserId = conversation.otherParticipant.user.id
                                        val storedConversationId = conversation.id

                                        // Delete the conversation
                                        viewModel.deleteConversation(conversation.id)

                                        // Show snackbar with Cancel option
                                        coroutineScope.launch {
                                            // Launched in the caller's scope, because this row
                                            // leaves composition once the deletion lands, while
                                            // showSnackbar suspends until dismissed.
                                            val result = snackbarHostState.showSnackbar(
                                                message = "Conversation deleted",
                                                actionLabel = "Cancel",
                                                duration = SnackbarDuration.Long,
                                            )
                                            // Only pressing Cancel restores; a timeout or a
                                            // swipe-away keeps the deletion.
                                            if (result == SnackbarResult.ActionPerformed) {
                                                viewModel.restoreConversation(storedConversationId, storedName, storedUserId)
                                            }
                                        }
                                        // Accepting the change lets the row settle as dismissed;
                                        // every other target value is refused.
                                        true
                                    } else {
                                        false
                                    }
                                }
                            },
                        )

                        // Only end-to-start is enabled, matching the single direction the callback
                        // accepts.
                        SwipeToDismissBox(
                            state = dismissState,
                            backgroundContent = { SwipeToDeleteBackground() },
                            enableDismissFromStartToEnd = false,
                            enableDismissFromEndToStart = true,
                            content = swipeContent(conversation, onNavigateToChat, viewModel, state),
                        )

                        HorizontalDivider(
                            modifier = Modifier.padding(start = 84.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                        )
                    }
                } else if (state.pendingRequests.isNotEmpty()) {
                    // No conversations but has pending requests
                    item { NoConversationsFooter() }
                }

                // Always appended, even when no conversation or request row precedes it.
                item { ListBottomFooter() }
            }
        }
    }
}
