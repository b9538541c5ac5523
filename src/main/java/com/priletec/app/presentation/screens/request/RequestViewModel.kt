/*
 * Drives the request screen, which has two flows. In the create flow the user places a pin, the
 * backend reports coverage, the form is checked, and the request is published; in DIRECT payment
 * mode it then goes through card or web checkout. In the search flow nearby requests are listed,
 * polled and routed to. Every input method replaces one immutable RequestState in _state through
 * update, and the UI reads it as state. Network and location work runs in viewModelScope
 * coroutines, and four Job fields keep only the latest search, coverage query, map poll and route
 * lookup alive. The mode from PaymentsConfigStore decides whether publishing checks the Nears
 * balance or creates a checkout, and awaitingPaymentRequestId ties a published request to the
 * later payment calls.
 */
package com.priletec.app.presentation.screens.request

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.domain.model.NearbyRequest
import com.priletec.app.domain.repository.AuthRepository
import com.priletec.app.domain.repository.PaymentRepository
import com.priletec.app.domain.repository.RequestRepository
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.DirectionsService
import com.priletec.app.util.LocationService
import com.priletec.app.util.LocationUpdateManager
import com.priletec.app.util.PaymentResultStore
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.PlacesService
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt supplies every dependency. The payment repository and the two payment stores are internal
 * rather than private, so other code in the same module can reach them, as it can reach _state.
 */
@HiltViewModel
class RequestViewModel @Inject constructor(
    private val requestRepository: RequestRepository,
    private val walletRepository: WalletRepository,
    private val authRepository: AuthRepository,
    private val locationService: LocationService,
    private val locationUpdateManager: LocationUpdateManager,
    private val placesService: PlacesService,
    private val directionsService: DirectionsService,
    internal val paymentRepository: PaymentRepository,
    internal val paymentsConfigStore: PaymentsConfigStore,
    internal val paymentResultStore: PaymentResultStore
) : ViewModel() {

    /**
     * Holds the whole screen state. Every change goes through update, which reapplies its lambda
     * when another coroutine changed the value in between. Parallel jobs that write different
     * fields of createState or searchState therefore do not overwrite each other's work.
     */
    internal val _state = MutableStateFlow(RequestState())
    /**
     * Read-only view for the UI. Only _state can change it.
     */
    val state: StateFlow<RequestState> = _state.asStateFlow()

    /**
     * Holds the last coverage query. consultarCobertura cancels it before launching a new one, and
     * that cancel is what turns its 400 ms delay into a debounce.
     */
    private var coverageJob: Job? = null
    /**
     * Holds the pending place search from onSearchQueryChange. Each keystroke cancels it, so only
     * a query left unchanged for 300 ms reaches the places service.
     */
    private var searchJob: Job? = null
    /**
     * Holds the map polling loop. It is non-null while polling may run, and detenerRefrescoDelMapa
     * sets it back to null.
     */
    private var refrescoDelMapa: Job? = null
    /**
     * Holds the walking-route lookup for the request picked on the map. A new pick or
     * clearRequestSelection cancels it.
     */
    private var routeJob: Job? = null

    /**
     * Runs once per ViewModel. The permission flag is set synchronously. Location, wallet, photo
     * and card loads each start their own coroutine, so they may finish in any order.
     */
    init {
        checkLocationPermission()
        getCurrentLocation()
        // Activar el envío de ubicación en segundo plano
        locationUpdateManager.updateLocationInBackground(true)
        // A failed wallet load leaves walletBalance at its default.
        loadWalletBalance()
        loadCurrentUserPhoto()

        // Modo de pagos: se refresca la config, se sigue el modo (TEST/DIRECT) y,
        // en DIRECT, se cargan las tarjetas guardadas.
        paymentsConfigStore.refresh()
        // isDirect is copied into state before the config flow is collected, so the flag is set
        // even before the refreshed config arrives.
        observePaymentsMode()
        // cargarTarjetas checks the mode at this moment. If the store is not in DIRECT mode here,
        // no cards are loaded during setup, and only a later explicit call loads them.
        cargarTarjetas()
        // Resultado del pago que deja el checkout de Mercado Pago.
        observePaymentResult()
    }

    /** Carga las tarjetas guardadas para cobrar una request. Solo en modo DIRECT. */
    fun cargarTarjetas() {
        // Outside DIRECT mode this does nothing and leaves savedCards as it was.
        if (!paymentsConfigStore.isDirect) return
        viewModelScope.launch {
            val cards = paymentRepository.getCards()
            if (cards is Resource.Success) {
                // A null card list is stored as an empty one. A failed call leaves the previous
                // list untouched and shows no error.
                _state.update { it.copy(createState = it.createState.copy(savedCards = cards.data ?: emptyList())) }
            }
        }
    }

    /** Al elegir una tarjeta de la lista, abre el ingreso del CVV. */
    fun elegirTarjeta(card: SavedCardDto) {
        // Hides the list and keeps the chosen card in cvvCard. cobrarConTarjeta later reads the
        // card's brand from there.
        _state.update { it.copy(createState = it.createState.copy(showSavedCards = false, cvvCard = card)) }
    }

    /** Cierra el diálogo del CVV y vuelve a la lista de tarjetas. */
    fun cancelarCvv() {
        // Clearing cvvCard and reopening the list returns to the card choice. The pending request
        // and its id are not touched.
        _state.update { it.copy(createState = it.createState.copy(showSavedCards = true, cvvCard = null)) }
    }

    /** Abre el checkout web de Mercado Pago para la request que espera pago. */
    fun usarCheckoutWeb() {
        // Needs a published request that is waiting for payment. Without one the call returns and
        // nothing changes.
        val requestId = _state.value.createState.awaitingPaymentRequestId ?: return
        _state.update {
            // Closes both the card list and the CVV dialog, so only the loading state shows while
            // the checkout is created.
            it.copy(createState = it.createState.copy(isLoading = true, showSavedCards = false, cvvCard = null))
        }
        viewModelScope.launch {
            val checkout = paymentRepository.createCheckout(requestId)
            if (checkout is Resource.Success) {
                // On success the screen gets the checkout URL to open. A null body leaves
                // checkoutUrl null.
                _state.update {
                    it.copy(
                        createState = it.createState.copy(
                            isLoading = false,
                            checkoutUrl = checkout.data?.checkoutUrl,
                        )
                    )
                }
            } else {
                // Any non-success result ends loading. Only a Resource.Error carries a message;
                // any other result leaves error null.
                _state.update {
                    it.copy(
                        createState = it.createState.copy(
                            isLoading = false,
                            error = (checkout as? Resource.Error)?.message,
                        )
                    )
                }
            }
        }
    }

    /**
     * Cobro DIRECT: recibe el token armado con la tarjeta guardada (ya con CVV) y lo
     * manda al backend, que cobra la request que espera pago.
     */
    fun cobrarConTarjeta(token: String) {
        // Returns quietly when no request is waiting for payment, for example after a successful
        // charge has cleared the id.
        val requestId = _state.value.createState.awaitingPaymentRequestId ?: return
        // Marca de la tarjeta elegida, se envía junto al token.
        val brandId = _state.value.createState.cvvCard?.brand
        viewModelScope.launch {
            // brandId was read above, before this update clears cvvCard. With the two steps
            // swapped, the brand sent would always be null.
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        isLoading = true,
                        loadingMessage = "Procesando el pago...",
                        cvvCard = null,
                    )
                )
            }
            // The backend charges the pending request using the token and brand. The CVV dialog is
            // already closed at this point.
            val result = paymentRepository.payWithCard(requestId, token, brandId)
            if (result is Resource.Success) {
                // Success clears awaitingPaymentRequestId. After that, usarCheckoutWeb,
                // retryCheckout and a second cobrarConTarjeta all return at once for this request,
                // so it cannot be charged twice from this screen.
                _state.update {
                    it.copy(
                        createState = it.createState.copy(
                            isLoading = false,
                            isSuccess = true,
                            showSuccessDialog = true,
                            awaitingPaymentRequestId = null,
                            loadingMessage = null,
                        )
                    )
                }
            } else {
                // El error deja la lista de tarjetas abierta para reintentar.
                _state.update {
                    // The fixed text is used when the result is not a Resource.Error or its
                    // message is null. The pending id stays set, so another card can be tried.
                    it.copy(
                        createState = it.createState.copy(
                            isLoading = false,
                            error = (result as? Resource.Error)?.message ?: "No se pudo cobrar",
                            loadingMessage = null,
                            showSavedCards = true,
                        )
                    )
                }
            }
        }
    }

    /**
     * Switching to SEARCH reloads nearby requests every time, with the loading indicator. Other
     * modes only change screenMode. Polling is a separate call and is not started here.
     */
    fun setScreenMode(mode: RequestScreenMode) {
        _state.update { it.copy(screenMode = mode) }
        // Cargar solicitudes cercanas cuando se cambia a modo SEARCH
        if (mode == RequestScreenMode.SEARCH) {
            loadNearbyRequests()
        }
    }

    /**
     * Obtiene la ubicación e ESPERA a que se complete antes de continuar
     */
    private suspend fun obtenerUbicacionYEsperar() {
        // A fresh fix is tried first; when it is missing, the last known location is used.
        val location = locationService.getCurrentLocation()
            ?: locationService.getLastKnownLocation()
        // With neither location the state is left as it is. The caller must check currentLocation
        // afterwards instead of assuming it was set.
        if (location != null) {
            val latLng = LatLng(location.latitude, location.longitude)
            _state.update {
                it.copy(
                    searchState = it.searchState.copy(
                        currentLocation = latLng
                    )
                )
            }
        }
    }

    fun checkLocationPermission() {
        // Reads the permission synchronously. The method is public, so the flag can be read again
        // after setup.
        _state.update { it.copy(hasLocationPermission = locationService.hasLocationPermission()) }
    }

    /**
     * Sets both the create pin and the search origin from one fix. Unlike centerOnCurrentLocation,
     * it does not query coverage. If neither location source answers, nothing changes.
     */
    private fun getCurrentLocation() {
        viewModelScope.launch {
            val location = locationService.getCurrentLocation()
                ?: locationService.getLastKnownLocation()
                ?: return@launch

            val latLng = LatLng(location.latitude, location.longitude)
            // The address lookup finishes before the state update, so the pin and its address
            // appear together.
            val address = placesService.getAddressFromLocation(latLng)

            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        selectedLocation = latLng,
                        locationAddress = address
                    ),
                    searchState = it.searchState.copy(
                        currentLocation = latLng
                    )
                )
            }
        }
    }

    // ==================== BÚSQUEDA DE DIRECCIONES (GOOGLE PLACES) ====================

    fun onSearchQueryChange(query: String) {
        // Results show from three characters on. With "ab", showSearchResults is false and the
        // list is cleared below.
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    searchQuery = query,
                    showSearchResults = query.length >= 3
                )
            )
        }

        // Cancelar búsqueda anterior
        searchJob?.cancel()

        // Example: typing "lim" and then "lima" within 300 ms cancels the first job, so only
        // "lima" is searched.
        if (query.length >= 3) {
            searchJob = viewModelScope.launch {
                delay(300) // Debounce
                searchPlaces(query)
            }
        } else {
            // Short queries also reset isSearching, so shortening the text turns the search
            // indicator off even when a longer query's job was cancelled mid-search.
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        searchResults = emptyList(),
                        isSearching = false
                    )
                )
            }
        }
    }

    /**
     * Runs inside searchJob. It turns isSearching on before the lookup and writes the results and
     * isSearching off after it, in one update.
     */
    private suspend fun searchPlaces(query: String) {
        _state.update {
            it.copy(createState = it.createState.copy(isSearching = true))
        }

        val results = placesService.searchPlaces(query)

        _state.update {
            it.copy(
                createState = it.createState.copy(
                    isSearching = false,
                    searchResults = results
                )
            )
        }
    }

    /**
     * Picking a suggestion clears the query and hides the list right away, then resolves the
     * place's coordinates.
     */
    fun onPlaceSelected(placeId: String) {
        viewModelScope.launch {
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        isSearching = true,
                        showSearchResults = false,
                        searchQuery = ""
                    )
                )
            }

            val placeDetails = placesService.getPlaceDetails(placeId)

            // Only a resolved place moves the pin. On null the previous pin and address stay, and
            // an error is set instead.
            if (placeDetails != null) {
                // The formatted address is preferred. An empty one falls back to the place name,
                // so publishRequest's blank-address check passes whenever the place has a name.
                _state.update {
                    it.copy(
                        createState = it.createState.copy(
                            isSearching = false,
                            selectedLocation = placeDetails.latLng,
                            locationAddress = placeDetails.address.ifEmpty { placeDetails.name },
                            searchResults = emptyList()
                        )
                    )
                }
                // Coverage is queried again for the new pin, debounced like every other pin move.
                consultarCobertura()
            } else {
                _state.update {
                    it.copy(
                        createState = it.createState.copy(
                            isSearching = false,
                            error = "No se pudo obtener la información del lugar"
                        )
                    )
                }
            }
        }
    }

    /**
     * Hides the list but keeps the typed query and its results.
     */
    fun hideSearchResults() {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    showSearchResults = false
                )
            )
        }
    }

    /**
     * The pin moves only after the address lookup returns, so the pin and the address change in
     * one update. The query is cleared, just as for a picked place.
     */
    fun onLocationSelected(latLng: LatLng) {
        viewModelScope.launch {
            val address = placesService.getAddressFromLocation(latLng)
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        selectedLocation = latLng,
                        locationAddress = address,
                        searchQuery = "",
                        showSearchResults = false
                    )
                )
            }
            // Al mover el pin se vuelve a consultar la cobertura (debounceado).
            consultarCobertura()
        }
    }

    /**
     * Editing the description clears any shown error, including errors that have nothing to do
     * with the description.
     */
    fun onDescriptionChange(description: String) {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    description = description,
                    error = null
                )
            )
        }
    }

    /**
     * The radius is stored at once. consultarCobertura reads it only after its delay, so quick
     * changes end in one query using the last value.
     */
    fun onRadiusChange(metros: Int) {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    radiusMeters = metros
                )
            )
        }
        // Con otro radio cambia la cobertura: re-consultarla.
        consultarCobertura()
    }

    fun showRadiusPicker(show: Boolean) {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    showRadiusPicker = show
                )
            )
        }
    }

    /**
     * Pide al backend la cobertura del pin con el radio actual.
     * Debounceado 400ms para no spamear al mover el pin.
     */
    private fun consultarCobertura() {
        // Without a pin, no query is made and the old coverage values stay.
        val punto = _state.value.createState.selectedLocation ?: return
        coverageJob?.cancel()
        // The pin is captured now, but the radius only after the delay. Example: moving the pin
        // three times within 400 ms cancels two jobs and sends one query for the last pin.
        coverageJob = viewModelScope.launch {
            delay(400)
            val radio = _state.value.createState.radiusMeters
            val res = requestRepository.getCoverage(punto.latitude, punto.longitude, radio)
            if (res is Resource.Success) {
                // verian and aceptan are stored as received. A success with a null body clears
                // both fields.
                _state.update {
                    it.copy(createState = it.createState.copy(
                        coverageWillSee = res.data?.verian,
                        coverageCanAccept = res.data?.aceptan,
                    ))
                }
            } else {
                // Sin respuesta válida se limpia la cobertura.
                _state.update {
                    it.copy(createState = it.createState.copy(coverageWillSee = null, coverageCanAccept = null))
                }
            }
        }
    }

    /** Actualiza el TOTAL en S/ (lo que paga el solicitante). */
    fun onRewardTotalChange(total: Double) {
        // Stores the total only. Unlike onRewardNearsChange, no minimum is enforced here;
        // getTotalMinimoPen is computed separately.
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    rewardTotalPen = total,
                )
            )
        }
    }

    /** Deriva los "nears" que recibe el RESPONDEDOR a partir del TOTAL en S/ (según la config). */
    fun recompensaDelResponder(total: Double): Double = paymentsConfigStore.rewardFromTotal(total)

    /** Total mínimo a pagar en S/ (redondeado al céntimo hacia arriba) para alcanzar la recompensa mínima. */
    fun getTotalMinimoPen(): Double {
        // Formula: total = minimum reward × (1 + service rate) × (1 + processing rate) + fixed
        // fee. It is written out with conServicio = 1 + service rate, then expanded.
        val conServicio = 1 + paymentsConfigStore.serviceFeeRate
        val exacto = paymentsConfigStore.minRewardPenExacto *
            (paymentsConfigStore.processingFeeRate * conServicio + conServicio) +
            paymentsConfigStore.processingFeeFixedPen
        // Rounds up to the cent. Example: minimum 10, service rate 0.1, processing rate 0.0399 and
        // fixed fee 1.00 give 10 × 1.1 × 1.0399 + 1 = 12.4389. ceil(1243.89) = 1244, so the result
        // is 12.44.
        return ceil(exacto * 100) / 100
    }

    fun onRewardNearsChange(nears: Int) {
        // The floor depends on the mode: DIRECT uses the configured minRewardPen, and TEST uses 5.
        // In TEST, 3 becomes 5 and 8 stays 8.
        val min = if (paymentsConfigStore.isDirect) paymentsConfigStore.minRewardPen else 5
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    rewardNears = nears.coerceAtLeast(min)
                )
            )
        }
    }

    /**
     * Choosing a mode also closes the dropdown, in the same update.
     */
    fun onTrustModeChange(mode: TrustModeOption) {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    trustMode = mode,
                    showTrustModeDropdown = false
                )
            )
        }
    }

    /**
     * Flips the flag based on its current value inside update, so two quick calls open and then
     * close the dropdown.
     */
    fun toggleTrustModeDropdown() {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    showTrustModeDropdown = !it.createState.showTrustModeDropdown
                )
            )
        }
    }

    fun onContentTypeChange(type: ContentTypeOption) {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    contentType = type
                )
            )
        }
    }

    fun toggleMapExpanded() {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    isMapExpanded = !it.createState.isMapExpanded
                )
            )
        }
    }

    fun showDurationPicker(show: Boolean) {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    showDurationPicker = show
                )
            )
        }
    }

    fun showNearsPicker(show: Boolean) {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    showNearsPicker = show
                )
            )
        }
    }

    /**
     * Clamped to 5..720 minutes: 3 becomes 5, 1000 becomes 720, and 60 stays 60.
     */
    fun onDurationChange(minutes: Int) {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    maxDurationMinutes = minutes.coerceIn(5, 720)
                )
            )
        }
    }

    /**
     * Checks run synchronously, in this order: pin, address, description. The first failure sets
     * its message and returns before any coroutine starts or loading begins.
     */
    fun publishRequest() {
        // This snapshot is what gets published. Edits made while the coroutine waits on the
        // network are not sent.
        val currentState = _state.value.createState

        if (currentState.selectedLocation == null) {
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        error = "Selecciona una ubicación en el mapa"
                    )
                )
            }
            return
        }

        // Validar que tengamos una dirección válida
        if (currentState.locationAddress.isBlank()) {
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        error = "No se pudo obtener la dirección del lugar"
                    )
                )
            }
            return
        }

        // Counts raw characters: nine fail and ten pass. The stored text is not trimmed, so spaces
        // count too.
        if (currentState.description.length < 10) {
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        error = "La descripción debe tener al menos 10 caracteres"
                    )
                )
            }
            return
        }

        viewModelScope.launch {
            // Loading starts and the old error is cleared before any network call.
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        isLoading = true,
                        error = null
                    )
                )
            }

            // The mode is read once here. It picks the balance check now and the DIRECT or TEST
            // branch after creation.
            val directMode = paymentsConfigStore.isDirect

            // TEST: validar que tenga Nears suficientes antes de publicar.
            // DIRECT: no hay Nears que validar.
            if (!directMode) {
                // Asks the wallet whether it covers the chosen rewardNears.
                val balanceResult = walletRepository.checkBalance(currentState.rewardNears)
                if (balanceResult is Resource.Success) {
                    // Only an explicit true passes. Both false and a null body count as
                    // insufficient, and the message names the required amount.
                    if (balanceResult.data != true) {
                        _state.update {
                            it.copy(
                                createState = it.createState.copy(
                                    isLoading = false,
                                    error = "Saldo insuficiente. Necesitas ${currentState.rewardNears} Nears"
                                )
                            )
                        }
                        return@launch
                    }
                } else if (balanceResult is Resource.Error) {
                    // A failed check stops publication with the repository's message. Any other
                    // result kind falls through, and publishing goes on.
                    _state.update {
                        it.copy(
                            createState = it.createState.copy(
                                isLoading = false,
                                error = balanceResult.message
                            )
                        )
                    }
                    return@launch
                }
            }

            // Actualizar ubicación del usuario antes de crear la solicitud
            locationUpdateManager.updateLocationNow(true)

        // En DIRECT se envía además el TOTAL elegido en S/.
        val recompensaPen = if (paymentsConfigStore.isDirect) currentState.rewardTotalPen else null

        // In TEST mode totalPen is null, and only rewardNears carries the reward.
        val result = requestRepository.createRequest(
            latitude = currentState.selectedLocation.latitude,
            longitude = currentState.selectedLocation.longitude,
            locationAddress = currentState.locationAddress,
            locationReference = currentState.locationReference.ifBlank { null },
            radiusMeters = currentState.radiusMeters,
            description = currentState.description,
            contentType = currentState.contentType.value,
            maxDurationMinutes = currentState.maxDurationMinutes,
            trustMode = currentState.trustMode.value,
            rewardNears = currentState.rewardNears,
            totalPen = recompensaPen,
            isAnonymous = currentState.isAnonymous
        )
            // The creation result decides the next step: in DIRECT the request moves on to
            // payment, and in TEST it is finished here.
            if (result is Resource.Success) {
                val request = result.data
                if (directMode) {
                    val requestId = request?.id
                    // With no id there is nothing to charge, so the flow stops with an error even
                    // though creation reported success.
                    if (requestId == null) {
                        _state.update {
                            it.copy(
                                createState = it.createState.copy(
                                    isLoading = false,
                                    error = "No se pudo obtener la request creada"
                                )
                            )
                        }
                    } else {
                        // DIRECT: se crea el checkout de la request para cobrarla.
                        val checkout = paymentRepository.createCheckout(requestId)
                        if (checkout is Resource.Success) {
                            // Read after creation, so cards loaded meanwhile count. Example: with
                            // two saved cards the list opens and checkoutUrl stays null; with
                            // none, the URL is set for the screen to open.
                            val hayTarjetas = _state.value.createState.savedCards.isNotEmpty()
                            _state.update {
                                it.copy(
                                    createState = it.createState.copy(
                                        isLoading = false,
                                        createdRequest = request,
                                        awaitingPaymentRequestId = requestId,
                                        // Con tarjetas guardadas no se abre el checkout web:
                                        // se muestra la lista para cobrar con una de ellas.
                                        checkoutUrl = if (!hayTarjetas)
                                            checkout.data?.checkoutUrl else null,
                                        showSavedCards = hayTarjetas,
                                        paymentTotalAmount = checkout.data?.totalAmount,
                                        paymentFeeAmount = checkout.data?.feeAmount,
                                    )
                                )
                            }
                        } else if (checkout is Resource.Error) {
                            // awaitingPaymentRequestId is kept on failure. retryCheckout or
                            // usarCheckoutWeb can then create the checkout again for the same
                            // request instead of publishing a second one.
                            _state.update {
                                it.copy(
                                    createState = it.createState.copy(
                                        isLoading = false,
                                        createdRequest = request,
                                        awaitingPaymentRequestId = requestId,
                                        error = checkout.message
                                    )
                                )
                            }
                        }
                    }
                } else {
                    // TEST: request creada
                    _state.update {
                        // In TEST mode the success dialog shows at once. No payment step follows,
                        // and awaitingPaymentRequestId stays null.
                        it.copy(
                            createState = it.createState.copy(
                                isLoading = false,
                                isSuccess = true,
                                showSuccessDialog = true,
                                createdRequest = request
                            )
                        )
                    }
                    // Refresh wallet balance
                    loadWalletBalance()
                }
            } else if (result is Resource.Error) {
                // Creation errors keep the form as it was filled, so publishing can be retried
                // without retyping.
                _state.update {
                    it.copy(
                        createState = it.createState.copy(
                            isLoading = false,
                            error = result.message
                        )
                    )
                }
            }
        }
    }

    /**
     * Clears only the URL. awaitingPaymentRequestId remains, so the checkout can be created again
     * through usarCheckoutWeb or retryCheckout.
     */
    fun clearCheckoutUrl() {
        _state.update {
            it.copy(createState = it.createState.copy(checkoutUrl = null))
        }
    }

    /**
     * Reintenta crear el checkout de la misma request que espera pago.
     */
    fun retryCheckout() {
        // Uses the stored pending id and never creates a new request. It does nothing when no
        // payment is pending.
        val requestId = _state.value.createState.awaitingPaymentRequestId ?: return
        viewModelScope.launch {
            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        isLoading = true,
                        error = null
                    )
                )
            }
            val checkout = paymentRepository.createCheckout(requestId)
            // Unlike usarCheckoutWeb, this leaves showSavedCards and cvvCard as they were.
            if (checkout is Resource.Success) {
                _state.update {
                    it.copy(
                        createState = it.createState.copy(
                            isLoading = false,
                            checkoutUrl = checkout.data?.checkoutUrl,
                        )
                    )
                }
            } else if (checkout is Resource.Error) {
                // The repository message replaces the error that was cleared when loading started.
                _state.update {
                    it.copy(
                        createState = it.createState.copy(
                            isLoading = false,
                            error = checkout.message,
                        )
                    )
                }
            }
        }
    }

    /**
     * Order matters here: the offer is computed from savedCards before resetCreateState runs,
     * although the reset does keep the cards.
     */
    fun dismissSuccessDialog() {
        // En DIRECT, sin tarjetas guardadas, se ofrece guardar la tarjeta.
        val offerSaveCard = _state.value.isDirect &&
            _state.value.createState.savedCards.isEmpty()
        // showSaveCardSuggestion sits outside createState, so the reset that follows does not
        // clear it.
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    showSuccessDialog = false
                ),
                showSaveCardSuggestion = offerSaveCard,
            )
        }
        resetCreateState()
    }

    /** Cierra la sugerencia de guardar tarjeta. */
    fun dismissSaveCardSuggestion() {
        _state.update {
            it.copy(
                showSaveCardSuggestion = false,
            )
        }
    }

    /**
     * The pin survives, moved to the user's current location, with the saved cards and the user's
     * photo. Every other field returns to its default, including any pending payment.
     */
    fun resetCreateState() {
        // The new pin is the last known device position, not the pin the user had chosen. If none
        // is known, the pin becomes null.
        val currentLocation = _state.value.searchState.currentLocation
        // Building a fresh CreateRequestState drops awaitingPaymentRequestId, checkoutUrl,
        // coverage and the whole form in a single update.
        _state.update {
            it.copy(
                createState = CreateRequestState(
                    selectedLocation = currentLocation,
                    currentUserPhotoUrl = it.createState.currentUserPhotoUrl,
                    savedCards = it.createState.savedCards
                )
            )
        }
        // Resolver la dirección del pin actual. Si falla, queda vacía.
        if (currentLocation != null) {
            viewModelScope.launch {
                // Any exception from the address lookup is caught and treated as an empty address.
                val address = try {
                    placesService.getAddressFromLocation(currentLocation)
                } catch (e: Exception) {
                    ""
                }
                // A blank address is not written, so locationAddress keeps the value the new
                // CreateRequestState gives it.
                if (address.isNotBlank()) {
                    _state.update {
                        it.copy(createState = it.createState.copy(locationAddress = address))
                    }
                }
            }
        }
    }

    fun clearCreateError() {
        _state.update {
            it.copy(
                createState = it.createState.copy(
                    error = null
                )
            )
        }
    }

    // ==================== BÚSQUEDA ====================

    fun loadNearbyRequests() {
        // When the location is known, this turns the indicator on, fetches, and replaces the list.
        // Otherwise it fetches a location first.
        val currentLocation = _state.value.searchState.currentLocation
        if (currentLocation == null) {
            // Intentar obtener ubicación primero y esperar a que termine
            viewModelScope.launch {
                obtenerUbicacionYEsperar()
                // Ahora sí cargar las requests después de tener ubicación
                if (_state.value.searchState.currentLocation != null) {
                    // The recursion runs only when a location was found, so it happens at most
                    // once more and cannot loop. When no location exists, nothing loads and no
                    // error shows.
                    loadNearbyRequests() // Recursión para cargar con la nueva ubicación
                }
            }
            return
        }

        viewModelScope.launch {
            _state.update {
                it.copy(
                    searchState = it.searchState.copy(
                        isLoading = true,
                        error = null
                    )
                )
            }

            val result = requestRepository.getNearbyRequests(
                latitude = currentLocation.latitude,
                longitude = currentLocation.longitude
            )
            if (result is Resource.Success) {
                // A null body becomes an empty list. The updated search state then goes through
                // sinSeleccionMuerta with that new list.
                val requests = result.data ?: emptyList()
                _state.update {
                    it.copy(
                        searchState = it.searchState.copy(
                            isLoading = false,
                            nearbyRequests = requests
                        ).sinSeleccionMuerta(requests)
                    )
                }
            } else if (result is Resource.Error) {
                // An error keeps the previous list and shows the message.
                _state.update {
                    it.copy(
                        searchState = it.searchState.copy(
                            isLoading = false,
                            error = result.message
                        )
                    )
                }
            }
        }
    }

    /**
     * Polling del mapa: cada 10s re-consulta las requests cercanas mientras se está
     * en modo SEARCH. A diferencia de loadNearbyRequests, NO prende el spinner de
     * "cargando" cada vuelta: refresca en silencio.
     */
    fun iniciarRefrescoDelMapa() {
        // Cancelling first keeps a single loop, so calling this twice does not double the polling.
        refrescoDelMapa?.cancel()
        refrescoDelMapa = viewModelScope.launch {
            // The loop runs until detenerRefrescoDelMapa cancels it, a second start replaces it,
            // or viewModelScope ends.
            while (true) {
                val ubicacion = _state.value.searchState.currentLocation
                // Mode and location are checked on every pass. Outside SEARCH the loop keeps
                // ticking but makes no network call.
                if (_state.value.screenMode == RequestScreenMode.SEARCH && ubicacion != null) {
                    val resultado = requestRepository.getNearbyRequests(
                        latitude = ubicacion.latitude,
                        longitude = ubicacion.longitude
                    )
                    // Failures are ignored and no loading flag is touched. The list stays as it
                    // was until a later tick succeeds.
                    if (resultado is Resource.Success) {
                        val requests = resultado.data ?: emptyList()
                        _state.update {
                            it.copy(searchState = it.searchState
                                .copy(nearbyRequests = requests)
                                .sinSeleccionMuerta(requests))
                        }
                    }
                }
                // The wait comes after the fetch, so the first fetch happens at once. Ticks are
                // then 10 s plus the fetch time apart.
                delay(10_000)
            }
        }
    }

    /**
     * Cancels the loop and forgets it. It does nothing when no loop is running.
     */
    fun detenerRefrescoDelMapa() {
        refrescoDelMapa?.cancel()
        refrescoDelMapa = null
    }

    /**
     * Recarga las requests cercanas mostrando el indicador de refresco.
     */
    fun refreshNearbyRequests() {
        val currentLocation = _state.value.searchState.currentLocation

        // Si no tenemos ubicacion, no podemos hacer nada
        if (currentLocation == null) {
            // Without a location it returns before touching isRefreshing, so no indicator appears
            // and no error is set.
            return
        }

        viewModelScope.launch {
            // Mostrar refresco activo
            _state.update {
                it.copy(
                    searchState = it.searchState.copy(
                        isRefreshing = true
                    )
                )
            }

            val result = requestRepository.getNearbyRequests(
                latitude = currentLocation.latitude,
                longitude = currentLocation.longitude
            )
            if (result is Resource.Success) {
                val requests = result.data ?: emptyList()
                _state.update {
                    it.copy(
                        searchState = it.searchState.copy(
                            isRefreshing = false,
                            nearbyRequests = requests
                        ).sinSeleccionMuerta(requests)
                    )
                }
            } else if (result is Resource.Error) {
                // On error only the indicator turns off. Unlike loadNearbyRequests, the list stays
                // and no message is set.
                _state.update {
                    it.copy(
                        searchState = it.searchState.copy(
                            isRefreshing = false
                        )
                    )
                }
            }
        }
    }

    /**
     * Sets or clears only the selection. Unlike selectRequestOnMap, it leaves the route fields
     * alone.
     */
    fun selectNearbyRequest(request: NearbyRequest?) {
        _state.update {
            it.copy(
                searchState = it.searchState.copy(
                    selectedRequest = request
                )
            )
        }
    }

    /**
     * Shows the chosen request at once and traces a walking route in the background.
     */
    fun selectRequestOnMap(request: NearbyRequest) {
        // Se marca el destino y se limpia la ruta anterior mientras se traza la nueva.
        _state.update {
            it.copy(
                searchState = it.searchState.copy(
                    selectedRequest = request,
                    routePoints = emptyList(),
                    isRouteLoading = true,
                    routeIsStraightLine = false
                )
            )
        }
        // A lookup for an earlier pick is cancelled, so its route can't land after this one.
        routeJob?.cancel()
        routeJob = viewModelScope.launch {
            // The origin falls back from the stored location to the last known fix. When both are
            // missing, the lookup ends with an error and the route indicator off.
            val origin: LatLng = _state.value.searchState.currentLocation
                ?: locationService.getLastKnownLocation()?.let {
                    LatLng(it.latitude, it.longitude)
                }
                ?: run {
                    _state.update {
                        it.copy(
                            searchState = it.searchState.copy(
                                isRouteLoading = false,
                                error = "No se pudo obtener tu ubicación para trazar la ruta"
                            )
                        )
                    }
                    return@launch
                }
            val destination = LatLng(request.latitude, request.longitude)
            // A null route becomes a two-point straight line from origin to destination, flagged
            // by routeIsStraightLine.
            val route = directionsService.getWalkingRoute(origin, destination)
            _state.update {
                it.copy(
                    searchState = it.searchState.copy(
                        routePoints = route
                            ?: listOf(origin, destination),
                        isRouteLoading = false,
                        // Sin ruta real se dibuja una línea recta origen -> destino.
                        routeIsStraightLine = route == null
                    )
                )
            }
        }
    }

    fun clearRequestSelection() {
        // Cancelling stops a lookup that is still running from refilling routePoints after the
        // selection is cleared.
        routeJob?.cancel()
        _state.update {
            it.copy(
                searchState = it.searchState.copy(
                    selectedRequest = null,
                    // Limpiar la línea del camino al deseleccionar.
                    routePoints = emptyList(),
                    isRouteLoading = false,
                    routeIsStraightLine = false
                )
            )
        }
    }

    fun toggleSearchMapExpanded() {
        _state.update {
            it.copy(
                searchState = it.searchState.copy(
                    isMapExpanded = !it.searchState.isMapExpanded
                )
            )
        }
    }

    fun clearSearchError() {
        _state.update {
            it.copy(
                searchState = it.searchState.copy(
                    error = null
                )
            )
        }
    }

    // WALLET

    private fun loadWalletBalance() {
        viewModelScope.launch {
            val result = walletRepository.getWallet()
            // Si falla, el saldo queda como estaba.
            if (result is Resource.Success) {
                _state.update {
                    // withdrawableNears becomes the shown balance. A successful call with a null
                    // wallet shows 0.
                    it.copy(walletBalance = result.data?.withdrawableNears ?: 0)
                }
            }
        }
    }

    /**
     * Public entry for the same load used during setup and after a TEST publication.
     */
    fun refreshWalletBalance() {
        loadWalletBalance()
    }

    /**
     * Same steps as getCurrentLocation, plus a debounced coverage query for the new pin.
     */
    fun centerOnCurrentLocation() {
        viewModelScope.launch {
            // This sets the pin directly and, like onLocationSelected, queries its coverage.
            val location = locationService.getCurrentLocation()
                ?: locationService.getLastKnownLocation()
                ?: return@launch

            val latLng = LatLng(location.latitude, location.longitude)
            val address = placesService.getAddressFromLocation(latLng)

            _state.update {
                it.copy(
                    createState = it.createState.copy(
                        selectedLocation = latLng,
                        locationAddress = address
                    ),
                    searchState = it.searchState.copy(
                        currentLocation = latLng
                    )
                )
            }
            consultarCobertura()
        }
    }

    private fun loadCurrentUserPhoto() {
        viewModelScope.launch {
            val result = authRepository.getCurrentUser()
            // Only a successful call sets the photo, and a null user or photo stores null.
            // resetCreateState carries the value over.
            if (result is Resource.Success) {
                val photo = result.data?.profilePhotoUrl
                _state.update {
                    it.copy(createState = it.createState.copy(currentUserPhotoUrl = photo))
                }
            }
        }
    }

    /** Key pública de Mercado Pago. */
    fun getMercadoPagoPublicKey(): String? = paymentsConfigStore.mercadoPagoPublicKey

    /** Refleja el modo de pagos actual y lo actualiza cada vez que cambia la config. */
    private fun observePaymentsMode() {
        // Seeds isDirect with the current value before the flow emits anything.
        _state.update { it.copy(isDirect = paymentsConfigStore.isDirect) }
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope. Each config emission goes to
            // PaymentsModeCollector, together with this ViewModel.
            paymentsConfigStore.config.collect(PaymentsModeCollector(this@RequestViewModel))
        }
    }

    /**
     * Observa el resultado del pago guardado en PaymentResultStore y, si se aprobó,
     * muestra el éxito de la publicación.
     */
    private fun observePaymentResult() {
        viewModelScope.launch {
            // Each emitted result goes to PaymentResultCollector, together with this ViewModel.
            // Collection lasts as long as viewModelScope.
            paymentResultStore.result.collect(PaymentResultCollector(this@RequestViewModel))
        }
    }
}
