/*
 * Holds the recharge screen's UI state: the chosen or typed amount, the price, the expected Nears
 * and the payment progress.
 */
package com.priletec.app.presentation.screens.wallet

/**
 * The defaults match the 10-soles package: netNearsFromSoles(10.0) gives 100 gross, 96 after 4%,
 * then 86.
 */
data class RechargeState(
    val selectedSoles: Int? = 10,
    val customSolesInput: String = "",
    val useCustomAmount: Boolean = false,
    val solesToPay: Double = 10.0,
    val nearsAwarded: Int = 86,     // neto esperado: 100 - 4% - 10 fijo
    val isProcessing: Boolean = false,
    val error: String? = null,
    val checkoutUrl: String? = null,
    val isPaymentPending: Boolean = false
)
