/*
 * Drives a screen for composing a two-option question pinned to a map point. Every event rewrites
 * one immutable state exposed as a StateFlow. Startup location, map taps, the location button and
 * place search all end in resolveCity, which fills the city that publish requires. publish checks
 * a snapshot in a fixed order and shows only the first failing message, then sends trimmed text to
 * the repository. Search and city lookups each keep one Job, so a newer request cancels the older
 * one.
 */
package com.priletec.app.presentation.screens.home.abtrust

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.domain.repository.ABTrustRepository
import com.priletec.app.util.LocationService
import com.priletec.app.util.PlacesService
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CreateABQuestionViewModel @Inject constructor(
    private val repository: ABTrustRepository,
    private val locationService: LocationService,
    private val placesService: PlacesService,
) : ViewModel() {

    private val _state = MutableStateFlow(CreateABQuestionState())
    val state: StateFlow<CreateABQuestionState> = _state.asStateFlow()

    private var searchJob: Job? = null
    private var cityJob: Job? = null

    /**
     * If neither current nor last known location exists, selectedPoint stays null and publish
     * reports the map message until the user taps or searches.
     */
    init {
        viewModelScope.launch {
            // Fall back to the last known fix when no current location is available
            val loc = locationService.getCurrentLocation() ?: locationService.getLastKnownLocation()
            if (loc != null) {
                val latLng = LatLng(loc.latitude, loc.longitude)
                _state.update { it.copy(selectedPoint = latLng, cameraTarget = latLng) }
                resolveCity(latLng)
            }
        }
    }

    private fun resolveCity(latLng: LatLng) {
        // A newer point cancels the previous lookup, so a late answer never replaces its city.
        cityJob?.cancel()
        cityJob = viewModelScope.launch {
            _state.update { it.copy(isResolvingCity = true) }
            val city = placesService.getCityFromLocation(latLng)
            // A null city leaves publish blocked on its city message.
            _state.update { it.copy(isResolvingCity = false, city = city) }
        }
    }

    fun onMapClick(latLng: LatLng) {
        // Only the marker moves here. cameraTarget is left alone, so tapping the map does not
        // re-centre it.
        _state.update { it.copy(selectedPoint = latLng) }
        resolveCity(latLng)
    }

    /**
     * Unlike onMapClick, this moves both the marker and the camera.
     */
    fun centerOnMyLocation() {
        viewModelScope.launch {
            val loc = locationService.getCurrentLocation() ?: locationService.getLastKnownLocation()
            if (loc != null) {
                val latLng = LatLng(loc.latitude, loc.longitude)
                _state.update { it.copy(selectedPoint = latLng, cameraTarget = latLng) }
                resolveCity(latLng)
            }
        }
    }

    fun toggleMapExpanded() {
        _state.update { it.copy(isMapExpanded = !it.isMapExpanded) }
    }

    fun setMapExpanded(expanded: Boolean) {
        _state.update { it.copy(isMapExpanded = expanded) }
    }

    fun onSearchQueryChange(query: String) {
        // With "ab" the results panel hides and the list is cleared at once. With "abc" the panel
        // shows and a query runs after 300 ms.
        _state.update { it.copy(searchQuery = query, showSearchResults = query.length >= 3) }
        // Cancelling on every keystroke means typing "abcd" within 300 ms of "abc" sends only one
        // query, for "abcd".
        searchJob?.cancel()
        if (query.length >= 3) {
            searchJob = viewModelScope.launch {
                // Debounce typing before querying places
                delay(300)
                _state.update { it.copy(isSearching = true) }
                val results = placesService.searchPlaces(query)
                _state.update { it.copy(searchResults = results, isSearching = false) }
            }
        } else {
            _state.update { it.copy(searchResults = emptyList(), isSearching = false) }
        }
    }

    fun onPlaceSelected(placeId: String) {
        viewModelScope.launch {
            // When details come back null nothing changes, and the query and results stay on
            // screen.
            val detail = placesService.getPlaceDetails(placeId) ?: return@launch
            val latLng = detail.latLng
            _state.update {
                it.copy(
                    selectedPoint = latLng,
                    cameraTarget = latLng,
                    searchQuery = "",
                    searchResults = emptyList(),
                    showSearchResults = false,
                )
            }
            resolveCity(latLng)
        }
    }

    fun dismissSearchResults() {
        _state.update { it.copy(showSearchResults = false) }
    }

    fun onQuestionChange(v: String) {
        // Input over the limit is dropped, not truncated. Pasting 281 characters keeps the
        // previous text unchanged. The option fields below use a limit of 100.
        if (v.length <= MAX_QUESTION_LENGTH) _state.update { it.copy(questionText = v) }
    }

    fun onOptionAChange(v: String) {
        if (v.length <= 100) _state.update { it.copy(optionA = v) }
    }

    fun onOptionBChange(v: String) {
        if (v.length <= 100) _state.update { it.copy(optionB = v) }
    }

    fun clearError() = _state.update { it.copy(error = null) }

    fun publish() {
        // The coroutine reads this snapshot, so edits made after tapping publish are not sent. The
        // non-null assertions below depend on the checks on this same snapshot.
        val s = _state.value

        if (s.selectedPoint == null) {
            _state.update { it.copy(error = "Selecciona la ubicación en el mapa") }
            return
        }
        if (s.city.isNullOrBlank()) {
            _state.update { it.copy(error = "No se pudo determinar la ciudad de la ubicación") }
            return
        }
        if (s.questionText.isBlank()) {
            _state.update { it.copy(error = "Escribe la pregunta") }
            return
        }
        if (s.optionA.isBlank() || s.optionB.isBlank()) {
            _state.update { it.copy(error = "Completa las dos opciones") }
            return
        }

        viewModelScope.launch {
            // Clearing error here hides any earlier failure while the request runs.
            _state.update { it.copy(isPublishing = true, error = null) }
            val result = repository.createQuestion(
                latitude = s.selectedPoint!!.latitude,
                longitude = s.selectedPoint!!.longitude,
                city = s.city!!,
                questionText = s.questionText.trim(),
                optionA = s.optionA.trim(),
                optionB = s.optionB.trim(),
            )
            // Any other Resource case leaves the state untouched, including isPublishing.
            when (result) {
                is Resource.Success -> _state.update { it.copy(isPublishing = false, published = true) }
                is Resource.Error -> _state.update { it.copy(isPublishing = false, error = result.message) }
                else -> Unit
            }
        }
    }

    companion object {
        const val MAX_QUESTION_LENGTH = 280
    }
}
