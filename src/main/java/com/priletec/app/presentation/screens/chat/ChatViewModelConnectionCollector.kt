package com.priletec.app.presentation.screens.chat

import com.priletec.app.data.remote.websocket.ConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ChatViewModelConnectionCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        // Connecting leaves isWebSocketConnected as it was, so a reconnect attempt does not flip the
        // indicator. Disconnected and Error both count as offline.
        when (value) {
            is ConnectionState.Connected -> {
                viewModel._state.update { it.copy(isWebSocketConnected = true) }
            }
            is ConnectionState.Disconnected,
            is ConnectionState.Error -> {
                viewModel._state.update { it.copy(isWebSocketConnected = false) }
            }
            is ConnectionState.Connecting -> {
                // Keep current state
            }
        }
    }
}
