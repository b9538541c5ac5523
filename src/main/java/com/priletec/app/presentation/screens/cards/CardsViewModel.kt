/*
 * Drives the saved-cards screen through one StateFlow of CardsState, and every action changes it
 * with an atomic update copy. Construction refreshes the payments config and starts the first
 * load. Adding a card runs askBeforeAddCard, then openAddCard, which needs a non-blank public key,
 * then onCardToken once a token arrives. Successful saves and deletes set a message and call load
 * again so the list matches the backend. Failures put text in error, and clearMessages resets it
 * along with message.
 */
package com.priletec.app.presentation.screens.cards

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.domain.repository.PaymentRepository
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CardsViewModel @Inject constructor(
    private val paymentRepository: PaymentRepository,
    private val paymentsConfigStore: PaymentsConfigStore,
) : ViewModel() {
    private val _state = MutableStateFlow(CardsState())
    val state: StateFlow<CardsState> = _state.asStateFlow()

    /**
     * A getter read on each access, so the next openAddCard check sees a key the store gained
     * after an earlier refresh.
     */
    val publicKey: String? get() = paymentsConfigStore.mercadoPagoPublicKey

    init {
        // Refrescamos la configuración de pagos en segundo plano.
        paymentsConfigStore.refresh()
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            when (val r = paymentRepository.getCards()) {
                is Resource.Success -> _state.update {
                    it.copy(cards = r.data ?: emptyList(), isLoading = false, error = null)
                }
                else -> _state.update {
                    // Any non-Success result stops loading; the safe cast gives null for non-Error
                    // results, so error is then cleared.
                    it.copy(isLoading = false, error = (r as? Resource.Error)?.message)
                }
            }
        }
    }

    /** Paso 1: muestra el aviso previo antes de abrir el formulario de tarjeta. */
    fun askBeforeAddCard() = _state.update { it.copy(showAddCardInfo = true) }
    fun dismissAddCardInfo() = _state.update { it.copy(showAddCardInfo = false) }
    /** Paso 2: abre el formulario. Si la clave aún no llegó, refresca y avisa. */
    fun openAddCard() {
        if (publicKey.isNullOrBlank()) {
            paymentsConfigStore.refresh()
            // Returns without opening the form; openAddCard must be called again once the refresh
            // has supplied a key.
            _state.update { it.copy(error = "Un momento, preparando el formulario...") }
            return
        }
        _state.update { it.copy(showAddCard = true, showAddCardInfo = false, error = null) }
    }
    fun closeAddCard() = _state.update { it.copy(showAddCard = false) }

    /** Llega el token de la tarjeta → el backend lo guarda como tarjeta. */
    fun onCardToken(token: String) {
        viewModelScope.launch {
            // The form closes as soon as a token arrives, whatever the outcome, so a failure
            // leaves it closed with only an error shown.
            _state.update { it.copy(isSaving = true, showAddCard = false) }
            when (val r = paymentRepository.addCard(token)) {
                is Resource.Success -> {
                    // Recargamos la lista real.
                    _state.update { it.copy(isSaving = false, message = "Tarjeta guardada") }
                    // load launches its own coroutine, so the message stays set while the list
                    // reloads.
                    load()
                }
                else -> _state.update {
                    it.copy(isSaving = false, error = (r as? Resource.Error)?.message ?: "No se pudo guardar la tarjeta")
                }
            }
        }
    }

    fun deleteCard(cardId: String) {
        viewModelScope.launch {
            when (val r = paymentRepository.deleteCard(cardId)) {
                is Resource.Success -> {
                    _state.update { it.copy(message = "Tarjeta eliminada") }
                    load()
                }
                else -> _state.update {
                    it.copy(error = (r as? Resource.Error)?.message ?: "No se pudo borrar")
                }
            }
        }
    }

    fun clearMessages() = _state.update { it.copy(error = null, message = null) }
}
