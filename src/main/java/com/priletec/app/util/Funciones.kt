package com.priletec.app.util

/**
 * Banderas de funciones de la app.
 * Controlan si están disponibles en la app.
 */
object Funciones {

    /**
     * Contenido de Pago en el chat.
     */
    const val CONTENIDO_DE_PAGO_EN_CHAT = false

    /**
     * Tarjetas de pago guardadas.
     * true → se pueden guardar tarjetas.
     */
    const val TARJETAS_GUARDADAS = true

    /**
     * Indica si aplica el flujo de Contenido de Pago en chat:
     * solo cuando la solicitud no es directa.
     */
    fun contenidoDePagoEnChat(esDirect: Boolean): Boolean = !esDirect
}
