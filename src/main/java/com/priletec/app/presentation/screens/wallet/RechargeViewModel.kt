/*
 * Drives the wallet recharge screen and keeps the chosen amount in soles, the nears it will award
 * and the payment status in one RechargeState flow. The amount comes from a preset package or from
 * typed text. initiatePayment validates it, asks WalletRepository for a checkout preference and
 * exposes the returned URL. A collector started in init reads payment results from
 * PaymentResultStore and either marks the payment pending or sets an error. The UI clears the URL
 * with onCheckoutUrlConsumed and can start over with resetPaymentPending.
 */
package com.priletec.app.presentation.screens.wallet

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.PaymentResultStore
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val TAG = "MP-Recharge"

@HiltViewModel
class RechargeViewModel @Inject constructor(
    private val walletRepository: WalletRepository,
    private val paymentResultStore: PaymentResultStore
) : ViewModel() {

    private val _state = MutableStateFlow(RechargeState())
    val state: StateFlow<RechargeState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            paymentResultStore.result.collect { deepLink ->
                if (deepLink == null) return@collect
                // Clearing the shared value consumes each result once: the null this emits returns
                // early above, and a later collector will not see the same result again.
                paymentResultStore.result.value = null

                when (deepLink) {
                    "success", "pending" ->
                        _state.update { current ->
                            current.copy(isPaymentPending = true)
                        }
                    "failure" ->
                        _state.update {
                            it.copy(error = "El pago no fue completado. Inténtalo de nuevo.")
                        }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Choosing a package clears any typed amount and error, so solesToPay matches the last input
     * method used.
     */
    fun selectPackage(soles: Int) = _state.update { current ->
        current.copy(
            selectedSoles = soles,
            customSolesInput = "",
            useCustomAmount = false,
            solesToPay = soles.toDouble(),
            nearsAwarded = netNearsFromSoles(soles.toDouble()),
            error = null
        )
    }

    // Acepta números con o sin punto decimal. Se limita a un punto solamente.
    fun onCustomSolesChanged(input: String) {
        val sanitized = input.filter { it.isDigit() || it == '.' }
        // When there is more than one dot, the first is kept and the rest are dropped, e.g.
        // "1.2.3" becomes "1." + "23" = "1.23".
        val safe = if (sanitized.indexOf('.') != sanitized.lastIndexOf('.')) {
            val firstDot = sanitized.indexOf('.')
            sanitized.substring(0, firstDot + 1) +
                    sanitized.substring(firstDot + 1).filter { it.isDigit() }
        } else {
            sanitized
        }
        // Empty text or a lone dot does not parse, so it counts as 0.0, which validateAmount later
        // rejects.
        val soles = safe.toDoubleOrNull() ?: 0.0
        _state.update { current ->
            current.copy(
                selectedSoles = null,
                customSolesInput = safe,
                useCustomAmount = true,
                solesToPay = soles,
                nearsAwarded = netNearsFromSoles(soles),
                error = null
            )
        }
    }

    private fun validateAmount(): Boolean {
        val soles = _state.value.solesToPay
        // Zero is checked before MIN_SOLES, so an empty or unparsed entry gets its own message.
        if (soles <= 0) {
            _state.update { it.copy(error = "Ingresa un monto válido en soles") }
            return false
        }
        if (soles < MIN_SOLES) {
            _state.update { it.copy(error = "El monto mínimo es S/ 5.00") }
            return false
        }
        return true
    }

    fun initiatePayment() {
        if (!validateAmount()) return
        // The repository receives the gross nears for the amount, not the net nearsAwarded shown
        // to the user.
        val grossNears = grossNearsFromSoles(_state.value.solesToPay)
        Log.d(TAG, "initiatePayment() — soles=${_state.value.solesToPay}, gross=$grossNears")
        viewModelScope.launch {
            _state.update { it.copy(isProcessing = true, error = null) }
            when (val result = walletRepository.createMercadoPagoPreference(grossNears)) {
                is Resource.Success -> {
                    // A success without data leaves checkoutUrl null, so there is no URL to open.
                    val url = result.data?.checkoutUrl
                    Log.d(TAG, "✅ checkoutUrl=$url")
                    _state.update { it.copy(isProcessing = false, checkoutUrl = url) }
                }
                is Resource.Error -> {
                    Log.e(TAG, "❌ error: ${result.message}")
                    _state.update { it.copy(isProcessing = false, error = result.message) }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Call this once the UI has opened the URL; otherwise the URL stays in the state and is seen
     * again on every later emission.
     */
    fun onCheckoutUrlConsumed() = _state.update { it.copy(checkoutUrl = null) }

    fun onReturnedFromCheckout() =
        _state.update { it.copy(isPaymentPending = true) }

    /**
     * Replaces the whole state, so it also drops the chosen amount and any error.
     */
    fun resetPaymentPending() = _state.update { RechargeState() }
}
