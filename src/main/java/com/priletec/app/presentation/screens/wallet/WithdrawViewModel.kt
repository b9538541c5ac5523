/*
 * Holds the state of a withdrawal form and sends the request through WalletRepository. On creation
 * it loads the wallet once to learn how many Nears can be withdrawn. The screen reads the single
 * state flow, and the on... handlers write each field into it. submit runs validate against the
 * latest snapshot, then calls withdraw with the fields of the selected method. The result becomes
 * either a success flag or an error message.
 */
package com.priletec.app.presentation.screens.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WithdrawViewModel @Inject constructor(
    private val walletRepository: WalletRepository
) : ViewModel() {

    /**
     * All updates go through update on this one flow, so each handler changes only its own fields
     * and leaves the rest of the form as it was.
     */
    private val _state = MutableStateFlow(WithdrawState())
    val state: StateFlow<WithdrawState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Any Resource other than Success or Error leaves the state untouched, so isLoading
            // keeps its earlier value.
            when (val result = walletRepository.getWallet()) {
                is Resource.Success ->
                    _state.update {
                        // If the wallet data is null, the available amount becomes 0, so validate
                        // later rejects any positive amount as more than the user has.
                        it.copy(availableNears = result.data?.withdrawableNears ?: 0, isLoading = false)
                    }
                is Resource.Error ->
                    _state.update { it.copy(isLoading = false, errorMessage = result.message) }
                else -> Unit
            }
        }
    }

    fun onNearsInputChanged(value: String) {
        // Non-digits are dropped, so "1,500" becomes "1500". Clearing errorMessage hides a stale
        // validation message while the user edits.
        val filtered = value.filter { it.isDigit() }
        _state.update { it.copy(nearsInput = filtered, errorMessage = null) }
    }

    fun onMethodSelected(method: WithdrawMethod) {
        _state.update { it.copy(selectedMethod = method, errorMessage = null) }
    }

    fun onPhoneNumberChanged(value: String) {
        // Only digits are kept and the value is capped at 9 characters, so validate's length check
        // for YAPE means exactly 9 digits.
        _state.update { it.copy(phoneNumber = value.filter { c -> c.isDigit() }.take(9)) }
    }

    fun onAccountHolderNameChanged(value: String) {
        _state.update { it.copy(accountHolderName = value) }
    }

    fun onBankNameChanged(value: String) {
        _state.update { it.copy(bankName = value) }
    }

    fun onAccountNumberChanged(value: String) {
        _state.update { it.copy(accountNumber = value) }
    }

    fun onBankAccountHolderNameChanged(value: String) {
        _state.update { it.copy(bankAccountHolderName = value) }
    }

    fun submit() {
        if (!validate()) return
        val current = _state.value
        // Relies on validate having just parsed the same nearsInput as a positive Int.
        val nears = current.nearsInput.toInt()

        viewModelScope.launch {
            // current was captured before launch, so edits made after tapping submit do not change
            // the request being sent.
            _state.update { it.copy(isSubmitting = true, errorMessage = null) }
            // The method is sent as a string tag, and each method fills a different set of
            // optional withdraw parameters.
            val result = when (current.selectedMethod) {
                WithdrawMethod.YAPE -> walletRepository.withdraw(
                    nearsAmount = nears,
                    withdrawalMethod = "yape",
                    accountHolderName = current.accountHolderName,
                    phoneNumber = current.phoneNumber
                )
                WithdrawMethod.BANK -> walletRepository.withdraw(
                    nearsAmount = nears,
                    withdrawalMethod = "bank_transfer",
                    bankName = current.bankName,
                    accountNumber = current.accountNumber,
                    accountHolderName = current.bankAccountHolderName
                )
            }
            // A successful withdrawal only sets isSuccess and does not reload the available
            // amount.
            when (result) {
                is Resource.Success ->
                    _state.update { it.copy(isSubmitting = false, isSuccess = true) }
                is Resource.Error ->
                    _state.update { it.copy(isSubmitting = false, errorMessage = result.message) }
                else -> Unit
            }
        }
    }

    /**
     * The checks run in order and the first one that fails sets errorMessage and returns false.
     * For example, input "0" stops at the amount check, and the method fields are never examined.
     * An input too long for Int gives null from toIntOrNull and fails the same way.
     */
    private fun validate(): Boolean {
        val current = _state.value
        val nears = current.nearsInput.toIntOrNull()
        return when {
            nears == null || nears <= 0 -> {
                _state.update { it.copy(errorMessage = "Ingresa la cantidad de Nears a retirar") }
                false
            }
            nears < WITHDRAW_MIN_NEARS -> {
                _state.update { it.copy(errorMessage = "El mínimo para retirar es 300 Nears") }
                false
            }
            nears > current.availableNears -> {
                _state.update { it.copy(errorMessage = "No tienes suficientes Nears disponibles") }
                false
            }
            current.selectedMethod == WithdrawMethod.YAPE && current.phoneNumber.length < 9 -> {
                _state.update { it.copy(errorMessage = "Ingresa un número de Yape válido (9 dígitos)") }
                false
            }
            current.selectedMethod == WithdrawMethod.YAPE && current.accountHolderName.isBlank() -> {
                _state.update { it.copy(errorMessage = "Ingresa el nombre del titular de Yape") }
                false
            }
            // BANK checks its own holder-name field, bankAccountHolderName, separately from the
            // YAPE accountHolderName.
            current.selectedMethod == WithdrawMethod.BANK && current.bankName.isBlank() -> {
                _state.update { it.copy(errorMessage = "Ingresa el nombre del banco") }
                false
            }
            current.selectedMethod == WithdrawMethod.BANK && current.accountNumber.isBlank() -> {
                _state.update { it.copy(errorMessage = "Ingresa el número de cuenta") }
                false
            }
            current.selectedMethod == WithdrawMethod.BANK && current.bankAccountHolderName.isBlank() -> {
                _state.update { it.copy(errorMessage = "Ingresa el nombre del titular de la cuenta") }
                false
            }
            else -> true
        }
    }
}
