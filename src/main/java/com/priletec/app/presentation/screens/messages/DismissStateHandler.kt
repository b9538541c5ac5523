/*
 * Decides whether a swipe-to-dismiss value is accepted: only an end-to-start swipe archives the
 * conversation and starts the undo snackbar.
 */
package com.priletec.app.presentation.screens.messages

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBoxValue

import com.priletec.app.domain.model.ConversationListItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DismissStateHandler(
    private val viewModel: MessagesViewModel,
    private val conversation: ConversationListItem,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(value: SwipeToDismissBoxValue): Boolean {
        if (value == SwipeToDismissBoxValue.EndToStart) {
            viewModel.archiveConversation(conversation.id)
            // The snackbar suspends, so it runs in a launched coroutine and the handler can return
            // its answer at once.
            coroutineScope.launch {
                ArchiveSnackbarEffect(snackbarHostState, viewModel, conversation)()
            }
            return true
        }
        // Any other value is rejected.
        return false
    }
}
