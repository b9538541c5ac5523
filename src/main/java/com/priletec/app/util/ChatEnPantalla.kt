package com.priletec.app.util

/**
 * Qué chat tiene abierto el usuario en este momento.
 */
object ChatEnPantalla {
    @Volatile
    private var abierta: String? = null

    fun entrar(conversationId: String) { abierta = conversationId }

    fun salir(conversationId: String) {
        // Clears only if this chat is still the open one, so a stale exit keeps a newer one.
        if (abierta == conversationId) abierta = null
    }

    fun estaAbierta(conversationId: String): Boolean =
        conversationId.isNotBlank() && abierta == conversationId
}
