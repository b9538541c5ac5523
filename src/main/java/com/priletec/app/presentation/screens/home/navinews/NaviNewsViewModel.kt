/*
 * Drives the nearby-posts map screen: it keeps one NaviNewsState in a state flow, and each public
 * method launches work in viewModelScope that reads the device location, place search, the post
 * repository or billing, then writes the outcome back with copy-based updates. Location feeds
 * loadPosts, which fills the post list. Tapping a post loads its detail and, when that detail has
 * an IAP product, its price. Unlocking by purchase runs the Play purchase, has the repository
 * validate the token, and only then consumes it, while recoverPendingPurchases retries that
 * validation for purchases left unconsumed. Errors and one-off messages stay in state until
 * clearError or clearMessage resets them.
 */
package com.priletec.app.presentation.screens.home.navinews

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.data.billing.BillingCanceledException
import com.priletec.app.data.billing.BillingManager
import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.domain.model.NaviPostDetail
import com.priletec.app.domain.repository.NaviRepository
import com.priletec.app.util.LocationService
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.PlacesService
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Built by Hilt. paymentsConfigStore and _state are internal rather than private, so other code in
 * this module can reach them directly.
 */
@HiltViewModel
class NaviNewsViewModel @Inject constructor(
    private val naviRepository: NaviRepository,
    private val locationService: LocationService,
    private val placesService: PlacesService,
    private val billingManager: BillingManager,
    internal val paymentsConfigStore: PaymentsConfigStore,
) : ViewModel() {

    /**
     * Every writer goes through update, which applies the copy atomically against the current
     * value, so concurrent coroutines launched here do not overwrite each other's fields.
     */
    internal val _state = MutableStateFlow(NaviNewsState())
    val state: StateFlow<NaviNewsState> = _state.asStateFlow()

    /**
     * Holds the pending debounced place search so that a newer keystroke can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * Starts the location and post load, asks the config store to refresh, then hands each
     * non-null config value to a PaymentsTiersCollector built with this view model for as long as
     * viewModelScope lives.
     */
    init {
        loadLocationAndPosts()
        paymentsConfigStore.refresh()
        viewModelScope.launch {
            paymentsConfigStore.config.filterNotNull().collect(PaymentsTiersCollector(this@NaviNewsViewModel))
        }
    }

    /**
     * Loads in two stages: the cached fix gives a fast first list, then a fresh fix replaces the
     * center and reloads only if it moved more than 150 m. For example, fixes 80 m apart produce
     * one fetch, and fixes 200 m apart produce two. With neither fix, posts load around the center
     * already in state.
     */
    fun loadLocationAndPosts() {
        viewModelScope.launch {
            // Clears any earlier error and marks loading; loadPosts clears the flag on success or
            // error.
            _state.update { it.copy(isLoading = true, error = null) }

            // Try cached location first (instant)
            val lastKnown = locationService.getLastKnownLocation()
            if (lastKnown != null) {
                _state.update {
                    it.copy(
                        centerLat = lastKnown.latitude,
                        centerLng = lastKnown.longitude,
                        hasLocation = true,
                    )
                }
                loadPosts(lastKnown.latitude, lastKnown.longitude)
            }

            // Then get fresh GPS
            val current = locationService.getCurrentLocation()
            if (current != null) {
                _state.update {
                    it.copy(
                        centerLat = current.latitude,
                        centerLng = current.longitude,
                        hasLocation = true,
                    )
                }
                // Re-fetch if location changed by more than 150 m
                if (lastKnown == null || lastKnown.distanceTo(current) > 150) {
                    loadPosts(current.latitude, current.longitude)
                }
            } else if (lastKnown == null) {
                // No location at all: load with the default center
                loadPosts(_state.value.centerLat, _state.value.centerLng)
            }
        }
    }

    /**
     * Fills the center from the cached fix only when no location has been recorded yet; if none is
     * cached, the center stays as it is and callers load around it.
     */
    private suspend fun ensureLocation() {
        if (_state.value.hasLocation) return
        locationService.getLastKnownLocation()?.let { loc ->
            _state.update { it.copy(centerLat = loc.latitude, centerLng = loc.longitude, hasLocation = true) }
        }
    }

    /**
     * Only moves the camera; the center and the post list stay as they are, so no reload happens.
     */
    fun focusOnPost(post: NaviMapPost) {
        _state.update {
            it.copy(
                cameraTarget = LatLng(post.latitude, post.longitude),
            )
        }
    }

    fun focusOn(lat: Double, lng: Double) {
        _state.update {
            it.copy(
                cameraTarget = LatLng(lat, lng),
            )
        }
    }

    /**
     * On success the list is replaced, and a null payload gives an empty list. On error the old
     * list is kept and the message is stored. Both cases end loading, while any other Resource
     * case leaves state untouched.
     */
    private suspend fun loadPosts(lat: Double, lng: Double) {
        when (val result = naviRepository.getNearbyPosts(lat, lng)) {
            is Resource.Success -> _state.update { it.copy(isLoading = false, posts = result.data ?: emptyList()) }
            is Resource.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            else -> {}
        }
    }

    /**
     * Unlike loadLocationAndPosts, it neither sets isLoading nor clears the error, and it uses no
     * fresh GPS fix, only the stored or cached center.
     */
    fun refresh() {
        viewModelScope.launch {
            ensureLocation()
            loadPosts(_state.value.centerLat, _state.value.centerLng)
        }
    }

    // Reloads posts without touching the loading or error state
    fun silentRefresh() {
        viewModelScope.launch {
            ensureLocation()
            val lat = _state.value.centerLat
            val lng = _state.value.centerLng
            // A success with a null payload keeps the current posts instead of emptying them,
            // unlike loadPosts.
            when (val result = naviRepository.getNearbyPosts(lat, lng)) {
                is Resource.Success -> _state.update { it.copy(posts = result.data ?: it.posts) }
                else -> {} // keep existing posts on failure
            }
        }
    }

    /**
     * Prefers a fresh fix and falls back to the cached one. On success it recenters, moves the
     * camera and reloads; otherwise it only sets an error message.
     */
    fun centerOnMyLocation() {
        viewModelScope.launch {
            val loc = locationService.getCurrentLocation()
                ?: locationService.getLastKnownLocation()
            if (loc != null) {
                _state.update {
                    it.copy(centerLat = loc.latitude, centerLng = loc.longitude, hasLocation = true,
                            cameraTarget = LatLng(loc.latitude, loc.longitude))
                }
                loadPosts(loc.latitude, loc.longitude)
            } else {
                _state.update { it.copy(error = "No se pudo obtener tu ubicación") }
            }
        }
    }

    fun toggleMapExpanded() {
        _state.update { it.copy(isMapExpanded = !it.isMapExpanded) }
    }

    fun setMapExpanded(expanded: Boolean) {
        _state.update { it.copy(isMapExpanded = expanded) }
    }

    /**
     * Debounces place search: each call cancels the previous job, and a query of three or more
     * characters waits 300 ms before searching. For example, typing "caf" and then "cafe" quickly
     * leads to a single search for "cafe". Shorter queries hide and clear the results at once.
     */
    fun onSearchQueryChange(query: String) {
        _state.update { it.copy(searchQuery = query, showSearchResults = query.length >= 3) }
        // Cancelling before the length check means that shortening a query below three characters
        // also stops the pending search.
        searchJob?.cancel()
        if (query.length >= 3) {
            searchJob = viewModelScope.launch {
                delay(300)
                _state.update { it.copy(isSearching = true) }
                val results = placesService.searchPlaces(query)
                _state.update { it.copy(searchResults = results, isSearching = false) }
            }
        } else {
            _state.update { it.copy(searchResults = emptyList(), isSearching = false) }
        }
    }

    /**
     * Does nothing when the place has no details. Otherwise it closes search, recenters and
     * reloads posts there, and leaves hasLocation as it was.
     */
    fun onPlaceSelected(placeId: String) {
        viewModelScope.launch {
            val details = placesService.getPlaceDetails(placeId) ?: return@launch
            val latLng = details.latLng
            _state.update {
                it.copy(
                    cameraTarget = latLng,
                    searchQuery = "",
                    searchResults = emptyList(),
                    showSearchResults = false,
                    centerLat = latLng.latitude,
                    centerLng = latLng.longitude,
                )
            }
            loadPosts(latLng.latitude, latLng.longitude)
        }
    }

    fun dismissSearchResults() {
        _state.update { it.copy(showSearchResults = false) }
    }

    /**
     * The price load starts only after the detail is stored, because loadIapPrice compares its
     * post with the current selection.
     */
    fun onPostTap(postId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingDetail = true, error = null) }
            when (val result = naviRepository.getPostDetail(postId)) {
                is Resource.Success -> {
                    // iapPriceLabel is reset here so the previous post's price is not shown while
                    // the new price loads.
                    _state.update { it.copy(isLoadingDetail = false, selectedDetail = result.data, iapPriceLabel = null) }
                    loadIapPrice(result.data)
                }
                is Resource.Error -> _state.update { it.copy(isLoadingDetail = false, error = result.message) }
                else -> {}
            }
        }
    }

    /**
     * Loads the formatted IAP price for the post's product and stores it in
     * state while that post is still selected. No-op when the post has no
     * product or no price is available.
     */
    private fun loadIapPrice(detail: NaviPostDetail?) {
        // A null detail or a post without a product ends here, leaving iapPriceLabel at the null
        // set by onPostTap.
        val productId = detail?.iapProductId ?: return
        viewModelScope.launch {
            val price = billingManager.getProductDetails(productId).getOrNull()
                ?.oneTimePurchaseOfferDetails?.formattedPrice
            // The price arrives asynchronously, so it is written only if the same post is still
            // selected. A failed lookup leaves the label null.
            if (price != null && _state.value.selectedDetail?.id == detail.id) {
                _state.update { it.copy(iapPriceLabel = price) }
            }
        }
    }

    /**
     * Launches the Google Play purchase flow for the selected post's
     * one-time IAP product, then verifies it server-side before granting
     * access.
     */
    fun unlockSelectedWithIap(activity: Activity) {
        // With no selected post this returns silently, while a selected post without a product
        // produces an error message instead.
        val detail = _state.value.selectedDetail ?: return
        val productId = detail.iapProductId
        if (productId == null) {
            _state.update { it.copy(error = "Esta publicación no está disponible para compra") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isUnlocking = true, error = null) }
            // The failure branch returns from the whole launch, so validation never runs. A user
            // cancel clears isUnlocking without showing an error.
            val purchase = billingManager.purchase(activity, productId, detail.id).fold(
                onSuccess = { it },
                onFailure = { error ->
                    _state.update {
                        it.copy(isUnlocking = false, error = if (error is BillingCanceledException) null else error.message)
                    }
                    return@launch
                },
            )
            // On error the purchase is not consumed, so recoverPendingPurchases can retry it
            // later.
            when (val result = naviRepository.unlockPostWithIap(detail.id, productId, purchase.purchaseToken)) {
                is Resource.Success -> {
                    // Consume only after the backend confirmed the purchase.
                    billingManager.consume(purchase.purchaseToken)
                    _state.update { it.copy(isUnlocking = false, selectedDetail = result.data, message = "Publicación desbloqueada") }
                    // refresh runs in its own coroutine and reloads posts around the stored
                    // center.
                    refresh()
                }
                is Resource.Error -> _state.update {
                    it.copy(isUnlocking = false, error = result.message ?: "No se pudo validar la compra")
                }
                else -> {}
            }
        }
    }

    /**
     * Validates each unconsumed purchase in turn and consumes it only on success. Purchases
     * missing a post id or a product are skipped, and failed ones stay for a later call. No state
     * is updated here.
     */
    fun recoverPendingPurchases() {
        viewModelScope.launch {
            val unconsumed = billingManager.getUnconsumedPurchases()
            for (purchase in unconsumed) {
                // The post id is carried in accountIdentifiers.obfuscatedProfileId;
                // the product id is the first entry of Purchase.products.
                val postId = purchase.accountIdentifiers?.obfuscatedProfileId
                val productId = purchase.products.firstOrNull()
                if (postId.isNullOrBlank() || productId == null) continue
                when (naviRepository.unlockPostWithIap(postId, productId, purchase.purchaseToken)) {
                    is Resource.Success -> billingManager.consume(purchase.purchaseToken)
                    else -> {} // leave unconsumed
                }
            }
        }
    }

    /**
     * Unlocks without billing; as on the IAP path, success replaces the detail with the returned
     * one and reloads the posts.
     */
    fun unlockSelected() {
        val id = _state.value.selectedDetail?.id ?: return
        viewModelScope.launch {
            _state.update { it.copy(isUnlocking = true, error = null) }
            when (val result = naviRepository.unlockPost(id)) {
                is Resource.Success -> {
                    _state.update { it.copy(isUnlocking = false, selectedDetail = result.data, message = "Publicación desbloqueada") }
                    refresh()
                }
                is Resource.Error -> _state.update { it.copy(isUnlocking = false, error = result.message) }
                else -> {}
            }
        }
    }

    /**
     * A successful report closes the detail, but the post list is not reloaded, unlike
     * deleteSelected.
     */
    fun reportSelected(reason: String?) {
        val id = _state.value.selectedDetail?.id ?: return
        viewModelScope.launch {
            when (val result = naviRepository.reportPost(id, reason)) {
                is Resource.Success -> _state.update { it.copy(selectedDetail = null, message = "Reporte enviado. Gracias.") }
                is Resource.Error -> _state.update { it.copy(error = result.message) }
                else -> {}
            }
        }
    }

    fun deleteSelected() {
        val id = _state.value.selectedDetail?.id ?: return
        viewModelScope.launch {
            when (val result = naviRepository.deletePost(id)) {
                is Resource.Success -> {
                    _state.update { it.copy(selectedDetail = null, message = "Publicación eliminada") }
                    refresh()
                }
                is Resource.Error -> _state.update { it.copy(error = result.message) }
                else -> {}
            }
        }
    }

    /**
     * Only hides the detail. A price lookup still running then fails its selection check and is
     * dropped.
     */
    fun dismissDetail() {
        _state.update { it.copy(selectedDetail = null) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    fun clearMessage() {
        _state.update { it.copy(message = null) }
    }
}
