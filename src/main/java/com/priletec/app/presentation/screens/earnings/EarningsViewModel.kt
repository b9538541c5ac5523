/*
 * Drives the provider earnings screen through one state flow. refresh loads the summary, earnings
 * entries, payout accounts and payouts, merging each successful result into the state. The account
 * form is edited through the change handlers and checked in saveAccount before the save request.
 * requestPayout sends the first stored account. A successful save or payout request sets a message
 * and calls refresh again, and the UI resets error and message with the clear methods.
 */
package com.priletec.app.presentation.screens.earnings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.data.remote.dto.payment.SavePayoutAccountRequest
import com.priletec.app.domain.repository.PaymentRepository
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Ganancias y cuenta de cobro del proveedor: aquí el proveedor registra dónde
 * cobrar y pide su retiro.
 */
@HiltViewModel
class EarningsViewModel @Inject constructor(
    private val paymentRepository: PaymentRepository
) : ViewModel() {

    /**
     * Only this class writes the state; the UI reads the read-only view below.
     */
    private val _state = MutableStateFlow(EarningsState())
    val state: StateFlow<EarningsState> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // The four calls run one after another inside this coroutine, not concurrently.
            val summary = paymentRepository.getEarningsSummary()
            val entries = paymentRepository.getEarnings()
            val accounts = paymentRepository.getPayoutAccounts()
            val payouts = paymentRepository.getMyPayouts()
            // A failed call keeps that field's previous value, and only a summary failure sets
            // error. Example: if accounts fails and summary succeeds, error becomes null and the
            // old accounts list stays.
            _state.update {
                it.copy(
                    isLoading = false,
                    summary = (summary as? Resource.Success)?.data ?: it.summary,
                    entries = (entries as? Resource.Success)?.data ?: it.entries,
                    accounts = (accounts as? Resource.Success)?.data ?: it.accounts,
                    payouts = (payouts as? Resource.Success)?.data ?: it.payouts,
                    error = (summary as? Resource.Error)?.message
                )
            }
        }
    }

    fun toggleAccountForm() {
        // Prefill uses the stored account whose type matches the selected accountType. If there is
        // none, the typed values stay as they are.
        _state.update { current ->
            // Precarga la cuenta existente del tipo actual.
            val existing = current.accounts.firstOrNull { it.type == current.accountType }
            // Prefill runs both when opening and when closing, because opening is not checked
            // before the copy.
            val opening = !current.showAccountForm
            current.copy(
                showAccountForm = opening,
                yapePhone = existing?.yapePhone ?: current.yapePhone,
                bankCci = existing?.bankCci ?: current.bankCci,
                holderName = existing?.holderName ?: current.holderName
            )
        }
    }

    /**
     * Changing the type does not reload the fields from a stored account of the new type.
     */
    fun onAccountTypeChange(type: String) = _state.update { it.copy(accountType = type) }
    fun onYapePhoneChange(value: String) {
        // Longer input is cut, not rejected: a 10-character paste keeps its first 9 characters.
        // Digits are not filtered here.
        _state.update { it.copy(yapePhone = value.take(9)) }
    }

    fun onBankCciChange(value: String) {
        _state.update { it.copy(bankCci = value.take(20)) }
    }

    fun onHolderNameChange(value: String) = _state.update { it.copy(holderName = value) }

    fun saveAccount() {
        // The snapshot is taken before launching, so edits made while saving are not sent.
        val s = _state.value
        if (s.holderName.isBlank()) {
            _state.update { it.copy(error = "Indica el nombre del titular") }
            return
        }
        // Only length is checked, not that the characters are digits. Types other than YAPE and
        // BANK_PE skip both checks.
        if (s.accountType == "YAPE" && s.yapePhone.length != 9) {
            _state.update { it.copy(error = "El número de Yape debe tener 9 dígitos") }
            return
        }
        if (s.accountType == "BANK_PE" && s.bankCci.length != 20) {
            _state.update { it.copy(error = "El CCI debe tener 20 dígitos") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isSavingAccount = true, error = null) }
            // Blank phone or CCI values are sent as null. Both are sent when filled, whatever the
            // selected type.
            when (
                val result = paymentRepository.savePayoutAccount(
                    SavePayoutAccountRequest(
                        type = s.accountType,
                        yapePhone = s.yapePhone.takeIf { it.isNotBlank() },
                        bankCci = s.bankCci.takeIf { it.isNotBlank() },
                        holderName = s.holderName
                    )
                )
            ) {
                is Resource.Success -> {
                    _state.update { it.copy(isSavingAccount = false, showAccountForm = false, message = "Cuenta de cobro guardada") }
                    // Reloading brings the saved account into accounts, which requestPayout
                    // depends on.
                    refresh()
                }
                is Resource.Error -> _state.update { it.copy(isSavingAccount = false, error = result.message) }
                else -> {}
            }
        }
    }

    fun requestPayout() {
        // The first account in the list is used, regardless of the type selected in the form.
        val account = _state.value.accounts.firstOrNull()
        if (account == null) {
            _state.update { it.copy(error = "Primero registra tu cuenta de cobro (Yape o banco)") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isRequestingPayout = true, error = null) }
            when (val result = paymentRepository.requestPayout(account.id)) {
                is Resource.Success -> {
                    _state.update { it.copy(isRequestingPayout = false, message = "Retiro solicitado. Recibirás tu pago con el comprobante.") }
                    refresh()
                }
                is Resource.Error -> _state.update { it.copy(isRequestingPayout = false, error = result.message) }
                else -> {}
            }
        }
    }

    /**
     * Called by the UI once it has shown the error, so the same text does not appear again.
     */
    fun clearError() = _state.update { it.copy(error = null) }
    fun clearMessage() = _state.update { it.copy(message = null) }
}
