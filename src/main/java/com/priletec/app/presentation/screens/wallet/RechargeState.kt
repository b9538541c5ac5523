package com.priletec.app.presentation.screens.wallet

/**
 * Defaults match the preselected 10-sol package: netNearsFromSoles(10.0) gives 86.
 */
data class RechargeState(
    val selectedSoles: Int? = 10,
    val customSoles: String = "",
    val isCustomMode: Boolean = false,
    val solesToPay: Double = 10.0,
    val nearsToReceive: Int = 86,     // neto esperado: 100 - 4% - 10 fijo
    val isLoading: Boolean = false,
    val error: String? = null,
    val checkoutUrl: String? = null,
    val paymentPending: Boolean = false
)
