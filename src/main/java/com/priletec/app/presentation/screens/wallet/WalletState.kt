/*
 * Holds what the wallet screen shows: the wallet, its transactions, and the loading and error
 * status, starting out as loading.
 */
package com.priletec.app.presentation.screens.wallet

import com.priletec.app.domain.model.Transaction
import com.priletec.app.domain.model.Wallet

data class WalletState(
    val wallet: Wallet? = null,
    val transactions: List<Transaction> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null
)
