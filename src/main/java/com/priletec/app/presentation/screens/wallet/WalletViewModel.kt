/*
 * Keeps the wallet screen's state and loads the wallet and the transaction list together,
 * publishing the result through a read-only StateFlow. Creating the view model asks the payments
 * config store to refresh, and the store's own config flow is passed straight through. loadData
 * marks loading, runs both repository calls at the same time, drops pending recharges, and then
 * writes one combined update.
 */
package com.priletec.app.presentation.screens.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.data.remote.dto.payment.PaymentsConfigDto
import com.priletec.app.domain.model.TransactionStatus
import com.priletec.app.domain.model.TransactionType
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WalletViewModel @Inject constructor(
    val walletRepository: WalletRepository,
    private val paymentsConfigStore: PaymentsConfigStore
) : ViewModel() {

    private val _state = MutableStateFlow(WalletState())
    val state: StateFlow<WalletState> = _state.asStateFlow()

    /**
     * This is the store's flow itself, not a copy, so its values come from the store.
     */
    val paymentsConfig: StateFlow<PaymentsConfigDto?> = paymentsConfigStore.config

    init {
        // Refresh the payments config as soon as the screen's ViewModel is created; the screen
        // loads the wallet each time it resumes.
        paymentsConfigStore.refresh()
    }

    fun loadData() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }

            // Both calls start before either is awaited, so the wallet and transaction requests
            // run at the same time.
            val walletDeferred = async { walletRepository.getWallet() }
            val txDeferred = async { walletRepository.getTransactions(0, 15) }

            val walletResult = walletDeferred.await()
            val txResult = txDeferred.await()

            // Las recargas en estado PENDING no se muestran en el historial.
            val rawTx = (txResult as? Resource.Success)?.data ?: emptyList()
            // Only a RECHARGE that is PENDING is removed; a PENDING transaction of any other type,
            // or a RECHARGE in any other status, stays in the list.
            val txList = rawTx.filter {
                !(it.type == TransactionType.RECHARGE && it.status == TransactionStatus.PENDING)
            }

            // If the wallet call fails, the wallet shown before is kept. The error is taken only
            // from the wallet result, so a failed transaction call shows an empty list with no
            // error.
            _state.update {
                it.copy(
                    wallet = if (walletResult is Resource.Success) walletResult.data else it.wallet,
                    transactions = txList,
                    isLoading = false,
                    error = if (walletResult is Resource.Error) walletResult.message else null
                )
            }
        }
    }
}
