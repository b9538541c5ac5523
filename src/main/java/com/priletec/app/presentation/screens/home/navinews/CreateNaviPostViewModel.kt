package com.priletec.app.presentation.screens.home.navinews

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.domain.model.NaviPayModel
import com.priletec.app.domain.repository.NaviRepository
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.LocationService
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
class CreateNaviPostViewModel @Inject constructor(
    private val naviRepository: NaviRepository,
    private val cloudinaryService: CloudinaryService,
    private val locationService: LocationService,
    private val paymentsConfigStore: PaymentsConfigStore
) : ViewModel() {

    private val _state = MutableStateFlow(CreateNaviPostState())
    val state: StateFlow<CreateNaviPostState> = _state.asStateFlow()

    init {
        // Sincrónico primero, para que el paso de precio ya sepa si pedir
        // direct o IAP en cuanto abre.
        _state.update {
            it.copy(
                isDirect = paymentsConfigStore.isDirect,
                tiers = paymentsConfigStore.iapTiers
            )
        }
        // Pide un refresh de la configuración de pagos y sigue sus cambios.
        paymentsConfigStore.refresh()
        viewModelScope.launch {
            paymentsConfigStore.config.collect {
                // The collected value is ignored; isDirect and tiers are read again from the
                // store on every emission.
                _state.update {
                    it.copy(
                        isDirect = paymentsConfigStore.isDirect,
                        tiers = paymentsConfigStore.iapTiers
                    )
                }
            }
        }
    }

    fun setPhoto(uri: Uri) {
        _state.update { it.copy(photoUri = uri) }
    }

    fun onDescriptionChange(value: String) {
        // Input longer than 280 characters is rejected whole, not truncated; pasting 300
        // characters leaves the previous text unchanged.
        if (value.length <= 280) {
            _state.update { it.copy(description = value) }
        }
    }

    fun setFree(free: Boolean) {
        _state.update { it.copy(isFree = free) }
    }

    fun setPayModel(model: NaviPayModel) {
        _state.update { it.copy(payModel = model) }
    }

    fun setPrice(price: Int) {
        // Out-of-range prices are clamped: 0 becomes 1, 250 becomes 100.
        _state.update { it.copy(price = price.coerceIn(1, 100)) }
    }

    /** Selección de tier (1..5) en vez de precio libre. */
    fun setPriceTier(tier: Int) {
        _state.update { it.copy(priceTier = tier.coerceIn(1, 5)) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    /** Full publish flow: requires location + photo + description.
     *  On success, [CreateNaviPostState.published] flips to true. */
    fun publish() {
        // The snapshot is taken once, so edits made while publishing is in progress are not part
        // of the post being sent.
        val current = _state.value
        if (current.photoUri == null) {
            _state.update { it.copy(error = "Toma una foto primero") }
            return
        }
        if (current.description.isBlank()) {
            _state.update { it.copy(error = "Escribe una descripción") }
            return
        }
        // A tier (its Play product) is required only for paid posts in direct mode; in wallet mode a
        // paid post is priced in Nears and needs no tier.
        if (current.isDirect && !current.isFree && current.priceTier == null) {
            _state.update { it.copy(error = "Elige cuánto costará ver la publicación") }
            return
        }

        viewModelScope.launch {
            // Every early return below resets isPublishing so the screen is not left in the
            // publishing state.
            _state.update { it.copy(isPublishing = true, error = null) }

            // The last known location is used only when the current one is null; if both are null,
            // publishing stops.
            val loc = locationService.getCurrentLocation()
                ?: locationService.getLastKnownLocation()
            if (loc == null) {
                _state.update { it.copy(isPublishing = false, error = "No se pudo obtener tu ubicación") }
                return@launch
            }

            // Non-null because the check above ran on this same snapshot.
            val uploadResult = cloudinaryService.uploadImage(current.photoUri!!)
            if (uploadResult.isFailure) {
                _state.update {
                    it.copy(
                        isPublishing = false,
                        error = uploadResult.exceptionOrNull()?.message ?: "Error al subir la foto"
                    )
                }
                return@launch
            }
            // This cannot throw, since the failure case returned above.
            val media = uploadResult.getOrThrow()

            // Si la publicación es gratis no se envían datos de cobro.
            val createResult = naviRepository.createPost(
                latitude = loc.latitude,
                longitude = loc.longitude,
                locationAddress = null,
                description = current.description.trim(),
                contentType = "PHOTO",
                mediaUrl = media.url,
                mediaPublicId = media.publicId,
                thumbnailUrl = media.thumbnailUrl,
                isFree = current.isFree,
                payModel = if (current.isFree) null else current.payModel.name,
                pricePerView = if (current.isFree) null else current.price,
                priceTier = if (current.isFree) null else current.priceTier
            )

            when (createResult) {
                is Resource.Success -> _state.update { it.copy(isPublishing = false, published = true) }
                is Resource.Error -> _state.update { it.copy(isPublishing = false, error = createResult.message) }
                else -> Unit
            }
        }
    }
}
