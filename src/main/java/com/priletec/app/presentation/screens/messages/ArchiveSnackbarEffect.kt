/*
 * Shows a short snackbar after a conversation is archived and, if the user taps its action, asks
 * the view model to undo archiving that same conversation.
 */
package com.priletec.app.presentation.screens.messages

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import com.priletec.app.domain.model.ConversationListItem

class ArchiveSnackbarEffect(
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: MessagesViewModel,
    private val conversation: ConversationListItem
) {
    suspend operator fun invoke() {
        // Suspends until the snackbar is dismissed or its action is tapped, so the undo check runs
        // only afterwards.
        val result = snackbarHostState.showSnackbar(
            message = "Conversación archivada",
            actionLabel = "DESHACER",
            duration = SnackbarDuration.Short
        )
        if (result == SnackbarResult.ActionPerformed) {
            viewModel.undoArchiveConversation(conversation.id)
        }
    }
}
