/*
 * Drives the detail screen for one request whose id comes from the saved navigation state. On
 * creation it loads that request, compares the requester and responder ids with the stored user id
 * to work out the current user's role, and publishes everything through a single state flow that
 * the UI collects. Each action (accepting, capturing and uploading photos for delivery, confirming
 * or rejecting a delivery, cancelling, resuming payment) launches a coroutine in viewModelScope.
 * The action sets a busy flag, calls a repository and folds the Success or Error result back into
 * that state. Device location is used to show the distance to the request's point and to block
 * delivery outside a 75 m radius.
 */
package com.priletec.app.presentation.screens.request.detail

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.domain.model.Request
import com.priletec.app.domain.repository.MediaItemData
import com.priletec.app.domain.repository.PaymentRepository
import com.priletec.app.domain.repository.RequestRepository
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.LocationService
import com.priletec.app.util.LocationUpdateManager
import com.priletec.app.util.NotificationService
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RequestDetailViewModel @Inject constructor(
    private val requestRepository: RequestRepository,
    private val locationService: LocationService,
    private val locationUpdateManager: LocationUpdateManager,
    private val tokenManager: TokenManager,
    private val cloudinaryService: CloudinaryService,
    private val notificationService: NotificationService,
    private val paymentRepository: PaymentRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Read once at construction. If the "requestId" key is absent, this falls back to an empty
     * string, and that value is passed unchanged to every repository call below.
     */
    private val requestId: String = savedStateHandle.get<String>("requestId") ?: ""

    /**
     * Holds the only copy of the screen state. Every change goes through update with copy, so each
     * write replaces the whole immutable state object and never edits it in place.
     */
    private val _state = MutableStateFlow(RequestDetailState())
    val state: StateFlow<RequestDetailState> = _state.asStateFlow()

    init {
        // Runs once per ViewModel instance. Retry and the two cancel-with-reload paths call
        // loadRequest again later.
        loadRequest()
    }

    fun loadRequest() {
        viewModelScope.launch {
            // Clears the previous error first, so a retry does not keep showing the old message
            // while loading.
            _state.update { it.copy(isLoading = true, errorMessage = null) }

            when (val result = requestRepository.getRequestById(requestId)) {
                is Resource.Success -> {
                    val request = result.data
                    // Takes only the first stored value of the user id flow rather than collecting
                    // it. If the flow ends without emitting, the id is null.
                    val currentUserId = tokenManager.userId.firstOrNull()

                    // Determinar el rol del usuario
                    val isRequester = request?.requester?.id == currentUserId
                    // Null-safe comparisons: when the request or a party is null and the stored id
                    // is also null, the check is null == null and yields true. A request with only
                    // a requester gives isResponder false unless the user id is null.
                    val isResponder = request?.responder?.id == currentUserId

                    // Role flags are written in the same update as the request, so the UI never
                    // sees a request paired with role flags from an earlier load.
                    _state.update {
                        it.copy(
                            request = request,
                            isLoading = false,
                            isCurrentUserRequester = isRequester,
                            isCurrentUserResponder = isResponder
                        )
                    }

                    // Calcular distancia al destino
                    calcularDistancia(request)
                }
                is Resource.Error -> {
                    // On error the previously loaded request stays in state; only the loading flag
                    // and the message change. Any other Resource case is ignored and changes
                    // nothing.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = result.message
                        )
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Calcula la distancia entre la ubicación actual
     * y el destino de la solicitud.
     */
    private fun calcularDistancia(request: Request?) {
        // With no request there is nothing to measure, so distanceMeters keeps its current value.
        request ?: return

        // Runs in its own coroutine, so loadRequest finishes first and the distance shows up in
        // state later.
        viewModelScope.launch {
            try {
                // A fresh fix is preferred. The last known location is the fallback; if both are
                // null, no distance is written.
                val currentLocation = locationService.getCurrentLocation()
                    ?: locationService.getLastKnownLocation()

                currentLocation?.let { location ->
                    val results = FloatArray(1)
                    // Writes the distance in metres into results[0].
                    android.location.Location.distanceBetween(
                        location.latitude, location.longitude,
                        request.latitude, request.longitude,
                        results
                    )
                    // toInt truncates rather than rounds, so 12.9 m is shown as 12.
                    val distanceMeters = results[0].toInt()
                    _state.update { it.copy(distanceMeters = distanceMeters) }
                }
            } catch (e: Exception) {
                // No mostrar error si no se puede calcular la distancia
            }
        }
    }

    fun showAcceptConfirmDialog() {
        _state.update { it.copy(showAcceptConfirmDialog = true) }
    }

    fun hideAcceptConfirmDialog() {
        _state.update { it.copy(showAcceptConfirmDialog = false) }
    }

    fun acceptRequest() {
        viewModelScope.launch {
            // The confirm dialog is closed in the same update that starts the spinner, so the user
            // cannot accept twice from it.
            _state.update { it.copy(isAccepting = true, errorMessage = null, showAcceptConfirmDialog = false) }

            // Only the current fix is used here; unlike calcularDistancia there is no fallback to
            // the last known location.
            val location = locationService.getCurrentLocation()

            if (location == null) {
                _state.update {
                    it.copy(
                        isAccepting = false,
                        errorMessage = "No se pudo obtener tu ubicación"
                    )
                }
                // Without a location the accept call is never made, and isAccepting is reset so
                // the button works again.
                return@launch
            }

            // Enviar la ubicación actual de inmediato
            locationUpdateManager.updateLocationNow(true)

            // The location update is triggered before this repository call, not after it succeeds.
            when (val result = requestRepository.acceptRequest(
                requestId = requestId,
                currentLatitude = location.latitude,
                currentLongitude = location.longitude
            )) {
                is Resource.Success -> {
                    // Marcar como exitoso sin mostrar diálogo
                    _state.update {
                        // The server's copy of the request replaces the local one, and the user is
                        // marked as responder directly instead of reloading the request.
                        it.copy(
                            request = result.data,
                            isAccepting = false,
                            isAccepted = true,
                            isCurrentUserResponder = true
                        )
                    }
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(
                            isAccepting = false,
                            errorMessage = result.message
                        )
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Muestra la pantalla de cámara para capturar fotos.
     */
    fun showCameraScreen() {
        // Only raises the flag; captured photos are kept until hideCameraScreen, delivery success
        // or clearCapturedPhotos clears them.
        _state.update { it.copy(showCameraScreen = true) }
    }

    /**
     * Oculta la pantalla de cámara y descarta las fotos.
     */
    fun hideCameraScreen() {
        _state.update { it.copy(showCameraScreen = false, capturedPhotos = emptyList()) }
    }

    /**
     * Agrega una foto capturada a la lista.
     */
    fun addCapturedPhoto(uri: Uri) {
        // The size check reads the current list before the update. Once MAX_FOTOS is reached,
        // further URIs are dropped without any message.
        val currentPhotos = _state.value.capturedPhotos
        // Máximo 3 fotos
        if (currentPhotos.size < MAX_FOTOS) {
            // Appends at the end, so upload order matches capture order.
            _state.update { it.copy(capturedPhotos = currentPhotos + uri) }
        }
    }

    /**
     * Elimina una foto de la lista.
     */
    fun removeCapturedPhoto(uri: Uri) {
        // Removes every entry equal to the URI, including duplicates. If the URI is not in the
        // list, nothing changes.
        _state.update { state ->
            state.copy(capturedPhotos = state.capturedPhotos.filter { it != uri })
        }
    }

    /**
     * Limpia todas las fotos capturadas.
     */
    fun clearCapturedPhotos() {
        _state.update { it.copy(capturedPhotos = emptyList()) }
    }

    /**
     * Envía todas las fotos capturadas al servidor.
     */
    fun deliverContent() {
        // A snapshot of the list at call time; photos added while the upload runs are not part of
        // this delivery.
        val photos = _state.value.capturedPhotos

        // Checked synchronously before any coroutine is launched, so an empty list never reaches
        // the network.
        if (photos.isEmpty()) {
            _state.update { it.copy(errorMessage = "Debes capturar al menos una foto") }
            return
        }

        viewModelScope.launch {
            // Validar distancia al destino antes de subir (75 m)
            val req = _state.value.request
            if (req != null) {
                val myLoc = locationService.getCurrentLocation()
                if (myLoc != null) {
                    val dist = FloatArray(1)
                    android.location.Location.distanceBetween(
                        myLoc.latitude, myLoc.longitude,
                        req.latitude, req.longitude, dist
                    )
                    // The comparison is strict: 75.0 m passes. At 80.6 m delivery is refused, and
                    // the message reports 80 because the value is truncated.
                    if (dist[0] > RADIO_ENTREGA_METROS) {
                        _state.update {
                            it.copy(
                                isDelivering = false,
                                errorMessage = "Tienes que estar a menos de $RADIO_ENTREGA_METROS m del punto para enviar el contenido. Ahora estás a ${dist[0].toInt()} m."
                            )
                        }
                        return@launch
                    }
                }
            }

            // Progress is reset to 0 here, after the distance gate, so a refused attempt never
            // shows the uploading state.
            _state.update { it.copy(isDelivering = true, errorMessage = null, uploadProgress = 0f) }

            try {
                val mediaItems = mutableListOf<MediaItemData>()

                // Uploads run one after another inside this coroutine, not in parallel.
                photos.forEachIndexed { index, uri ->
                    val uploadResult = cloudinaryService.uploadImage(
                        uri = uri
                    )

                    // The Result callbacks are inline, so return@launch in onFailure leaves the
                    // whole coroutine.
                    uploadResult.onSuccess { result ->
                        mediaItems.add(
                            MediaItemData(
                                mediaType = "PHOTO",
                                url = result.url,
                                thumbnailUrl = result.thumbnailUrl,
                                publicId = result.publicId,
                                fileSizeBytes = result.sizeBytes,
                                width = result.width,
                                height = result.height
                            )
                        )

                        // Actualizar progreso
                        val progress = (index + 1).toFloat() / photos.size
                        // Progress is the fraction of photos uploaded so far. With 3 photos it
                        // goes 0.333, 0.667, 1.0 and only moves forward after a successful upload.
                        _state.update { it.copy(uploadProgress = progress) }
                    }.onFailure { error ->
                        _state.update {
                            it.copy(
                                isDelivering = false,
                                errorMessage = "Error al subir imagen: ${error.message}"
                            )
                        }
                        // The first failed upload ends the delivery. Images already uploaded in
                        // this attempt are not sent to the repository, and the captured photos
                        // stay in state so the user can try again.
                        return@launch
                    }
                }

                // Obtener ubicación actual para la entrega
                val deliveryLocation = locationService.getCurrentLocation()

                // The delivery location may be null here, and the nulls are passed on as they are.
                when (val result = requestRepository.deliverContent(
                    requestId = requestId,
                    mediaItems = mediaItems,
                    currentLatitude = deliveryLocation?.latitude,
                    currentLongitude = deliveryLocation?.longitude
                )) {
                    is Resource.Success -> {
                        // Success clears the photos, closes the camera and opens the success
                        // dialog in one update.
                        _state.update {
                            it.copy(
                                request = result.data,
                                isDelivering = false,
                                isDelivered = true,
                                capturedPhotos = emptyList(),
                                showCameraScreen = false,
                                showDeliverSuccessDialog = true
                            )
                        }
                    }
                    is Resource.Error -> {
                        _state.update {
                            it.copy(
                                isDelivering = false,
                                errorMessage = result.message
                            )
                        }
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                // Catches anything thrown by the uploads, the location lookup or the repository
                // call, and turns it into a message.
                _state.update {
                    it.copy(
                        isDelivering = false,
                        errorMessage = "Error: ${e.message}"
                    )
                }
            }
        }
    }

    fun hideDeliverSuccessDialog() {
        // Only hides the dialog; isDelivered stays true.
        _state.update { it.copy(showDeliverSuccessDialog = false) }
    }

    fun showConfirmDeliveryDialog() {
        _state.update { it.copy(showConfirmDeliveryDialog = true) }
    }

    fun hideConfirmDeliveryDialog() {
        _state.update { it.copy(showConfirmDeliveryDialog = false) }
    }

    fun confirmDelivery() {
        viewModelScope.launch {
            // Closing the dialog and starting the spinner happen in one update.
            _state.update { it.copy(isLoading = true, showConfirmDeliveryDialog = false) }

            when (val result = requestRepository.confirmDelivery(requestId)) {
                is Resource.Success -> {
                    _state.update {
                        it.copy(
                            request = result.data,
                            isLoading = false
                        )
                    }
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = result.message
                        )
                    }
                }
                else -> {}
            }
        }
    }

    fun rejectDelivery(reason: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }

            // Unlike rejectDeliveryWithReason, this leaves the reject dialog and deliveryRejected
            // alone and does not clear an earlier error.
            when (val result = requestRepository.rejectDelivery(requestId, reason)) {
                is Resource.Success -> {
                    _state.update {
                        it.copy(
                            request = result.data,
                            isLoading = false
                        )
                    }
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = result.message
                        )
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * On success, neither request nor the status is refreshed here: the screen goes back
     * (shouldNavigateBack). Only cancelAcceptedRequest and abortAcceptedRequest reload afterwards.
     */
    fun cancelRequest(reason: String?) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }

            when (val result = requestRepository.cancelRequest(requestId, reason)) {
                is Resource.Success -> {
                    // The request is not reloaded here; shouldNavigateBack is set so the screen
                    // leaves.
                    _state.update { it.copy(isLoading = false, shouldNavigateBack = true) }
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = result.message
                        )
                    }
                }
                else -> {}
            }
        }
    }

    fun clearError() {
        // The only place errorMessage is cleared apart from the actions that reset it when they
        // start.
        _state.update { it.copy(errorMessage = null) }
    }

    /**
     * Obtiene el checkout URL para continuar un pago pendiente.
     */
    fun resumeCheckout() {
        viewModelScope.launch {
            _state.update { it.copy(isCheckoutLoading = true, errorMessage = null) }

            // Asks the payment repository for a checkout session for this request; the same
            // requestId is used.
            when (val result = paymentRepository.createCheckout(requestId)) {
                is Resource.Success -> {
                    // If Success carries null data, checkoutUrl becomes null, just as after
                    // clearCheckoutUrl.
                    _state.update {
                        it.copy(
                            isCheckoutLoading = false,
                            checkoutUrl = result.data?.checkoutUrl
                        )
                    }
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(
                            isCheckoutLoading = false,
                            errorMessage = result.message
                        )
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Limpia la URL de checkout.
     */
    fun clearCheckoutUrl() {
        // Resets the URL, so a fresh resumeCheckout has to run before a URL is available again.
        _state.update { it.copy(checkoutUrl = null) }
    }

    /**
     * El solicitante quiere mostrar el dialogo de confirmacion de cancelacion.
     */
    fun showCancelRequestDialog() {
        _state.update { it.copy(showCancelRequestDialog = true) }
    }

    fun hideCancelRequestDialog() {
        _state.update { it.copy(showCancelRequestDialog = false) }
    }

    /**
     * El solicitante confirma cancelar una request aceptada.
     */
    fun cancelAcceptedRequest() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, showCancelRequestDialog = false) }

            // Uses the same repository call as cancelRequest, but with a fixed reason and without
            // leaving the screen.
            when (val result = requestRepository.cancelRequest(requestId, "Cancelada por el solicitante")) {
                is Resource.Success -> {
                    // loadRequest launches its own coroutine and sets isLoading to true again, so
                    // the spinner briefly turns off and then back on during the reload.
                    _state.update { it.copy(isLoading = false) }
                    // Recargar para reflejar el nuevo status
                    loadRequest()
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(isLoading = false, errorMessage = result.message)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * El solicitante quiere mostrar el dialogo de rechazo de entrega.
     */
    fun showRejectDialog() {
        // Only shows the dialog; the reason entered there reaches rejectDeliveryWithReason.
        _state.update { it.copy(showRejectDialog = true) }
    }

    fun hideRejectDialog() {
        _state.update { it.copy(showRejectDialog = false) }
    }

    /**
     * El solicitante rechaza el contenido entregado.
     */
    fun rejectDeliveryWithReason(reason: String) {
        // The reason string is passed on as given, with no check for blank text.
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, showRejectDialog = false) }

            when (val result = requestRepository.rejectDelivery(requestId, reason)) {
                is Resource.Success -> {
                    _state.update {
                        it.copy(
                            request = result.data,
                            isLoading = false,
                            deliveryRejected = true
                        )
                    }
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(isLoading = false, errorMessage = result.message)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * El responder abortó la aceptación de una request.
     * Se cancela la request.
     */
    fun abortAcceptedRequest() {
        viewModelScope.launch {
            // Unlike cancelAcceptedRequest, this does not touch showCancelRequestDialog and does
            // not clear an earlier error.
            _state.update { it.copy(isLoading = true) }

            // A responder backing out is sent as a cancellation of the whole request, using this
            // fixed reason.
            when (val result = requestRepository.cancelRequest(requestId, "Responder abortó la aceptación")) {
                is Resource.Success -> {
                    _state.update { it.copy(isLoading = false) }
                    // Reloads so the status and role flags reflect the cancelled request.
                    loadRequest()
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(isLoading = false, errorMessage = result.message)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Radio máximo al destino para enviar el contenido: 75 m.
     */
    private companion object {
        /**
         * Used both as the limit in the distance comparison and in the text of the error message,
         * so changing it updates both.
         */
        const val RADIO_ENTREGA_METROS = 75
    }
}
