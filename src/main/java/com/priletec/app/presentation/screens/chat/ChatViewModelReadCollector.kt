/*
 * Turns each websocket read receipt into a MessagesRead event that carries only the reader's
 * userId.
 */
package com.priletec.app.presentation.screens.chat

import com.priletec.app.data.remote.websocket.ReadEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ChatViewModelReadCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<ReadEvent> {
    override suspend fun emit(value: ReadEvent) {
        viewModel._events.emit(ChatEvent.MessagesRead(value.userId))
    }
}
