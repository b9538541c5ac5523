/*
 * Appends each incoming message and emits it as an event. It then marks the conversation read,
 * both through the repository and over the websocket.
 */
package com.priletec.app.presentation.screens.chat

import com.priletec.app.domain.model.Message
import kotlinx.coroutines.flow.FlowCollector

internal class ChatViewModelMessageCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Message> {
    override suspend fun emit(value: Message) {
        viewModel.addMessageToEnd(value)

        viewModel._events.emit(ChatEvent.MessageReceived(value))

        // Mark the conversation as read
        viewModel.chatRepository.markConversationAsRead(viewModel.conversationId)
        viewModel.webSocketService.markAsRead(viewModel.conversationId)
    }
}
