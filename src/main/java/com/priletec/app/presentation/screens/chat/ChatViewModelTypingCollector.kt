/*
 * Forwards typing updates into state and a UserTyping event. Updates from the current user are
 * dropped, so your own typing never shows as the other side typing.
 */
package com.priletec.app.presentation.screens.chat

import com.priletec.app.data.remote.websocket.TypingEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ChatViewModelTypingCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<TypingEvent> {
    override suspend fun emit(value: TypingEvent) {
        if (value.userId != viewModel._state.value.currentUserId) {
            viewModel._state.update { it.copy(isOtherUserTyping = value.isTyping) }
            viewModel._events.emit(ChatEvent.UserTyping(value.userId, value.isTyping))
        }
    }
}
