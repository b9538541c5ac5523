/*
 * Holds the withdraw form's immutable state and the minimum withdrawal amount. Form inputs stay as
 * raw strings, and isLoading starts as true.
 */
package com.priletec.app.presentation.screens.wallet

/**
 * Smallest number of nears allowed in one withdrawal.
 */
const val WITHDRAW_MIN_NEARS = 300

/**
 * Estado de la pantalla de retiro.
 */
data class WithdrawState(
    val availableNears: Int = 0,
    val nearsInput: String = "",
    val selectedMethod: WithdrawMethod = WithdrawMethod.YAPE,
    val phoneNumber: String = "",
    val accountHolderName: String = "",
    val bankName: String = "",
    val accountNumber: String = "",
    val bankAccountHolderName: String = "",
    val isLoading: Boolean = true,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val isSuccess: Boolean = false
)
