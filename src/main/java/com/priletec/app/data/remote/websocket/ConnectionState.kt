package com.priletec.app.data.remote.websocket

/**
 * Estado de la conexión STOMP del chat.
 */
sealed class ConnectionState {
    object Connecting : ConnectionState()
    object Connected : ConnectionState()
    object Disconnected : ConnectionState()
    data class Error(val message: String) : ConnectionState()
}
