/*
 * Callback object that navigates to the chat by passing the conversation's id to the navigation
 * lambda.
 */
package com.priletec.app.presentation.screens.messages

import com.priletec.app.domain.model.ConversationListItem

class OpenChatAction(
    private val onNavigateToChat: (String) -> Unit,
    private val conversation: ConversationListItem
) : () -> Unit {
    override fun invoke() = onNavigateToChat(conversation.id)
}
