/*
 * Callback object that asks the view model to show the rating dialog for its conversation.
 */
package com.priletec.app.presentation.screens.messages

import com.priletec.app.domain.model.ConversationListItem

class ShowRatingAction(
    private val viewModel: MessagesViewModel,
    private val conversation: ConversationListItem
) : () -> Unit {
    override fun invoke() = viewModel.showRatingDialog(conversation)
}
