/*
 * Bundles a Mercado Pago checkout preference with its transaction, nears count and soles amount.
 */
package com.priletec.app.domain.model

data class MercadoPagoPreferenceResult(
    val preferenceId: String,
    val publicKey: String,
    val transactionId: String,
    val nearsAmount: Int,
    val amountSoles: Double,
    val checkoutUrl: String,
)
