/*
 * Resolves the device's city from a current or last known location, loads that city's questions
 * from ABTrustRepository, and lets the user vote on or delete a question. Every outcome lands in
 * one ABTrustState held in a StateFlow, which the screen observes. loadForMyCity must succeed once
 * to store the city; after that, refresh reloads questions for the stored city without asking for
 * location again. Failures are written to error rather than thrown.
 */
package com.priletec.app.presentation.screens.home.abtrust

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.domain.model.ABQuestion
import com.priletec.app.domain.repository.ABTrustRepository
import com.priletec.app.util.LocationService
import com.priletec.app.util.PlacesService
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ABTrustViewModel @Inject constructor(
    private val repository: ABTrustRepository,
    private val locationService: LocationService,
    private val placesService: PlacesService
) : ViewModel() {

    /**
     * Every change goes through update, which retries on contention, so writes from concurrent
     * load, vote and delete coroutines don't overwrite one another.
     */
    private val _state = MutableStateFlow(ABTrustState())
    val state: StateFlow<ABTrustState> = _state.asStateFlow()

    fun loadForMyCity() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // Fall back to the last known location when no fresh fix is available
            val location = locationService.getCurrentLocation()
                ?: locationService.getLastKnownLocation()
            // Both location calls returned null, so the load stops here with isLoading cleared and
            // an error set.
            if (location == null) {
                _state.update { it.copy(isLoading = false, error = "No se pudo obtener tu ubicación") }
                return@launch
            }
            val city = placesService.getCityFromLocation(LatLng(location.latitude, location.longitude))
            if (city.isNullOrBlank()) {
                _state.update { it.copy(isLoading = false, error = "No se pudo determinar tu ciudad") }
                return@launch
            }
            // The city is saved before questions are fetched, so refresh can reuse it even if that
            // fetch fails.
            _state.update { it.copy(city = city) }
            loadQuestions(city)
        }
    }

    /**
     * Runs in the caller's coroutine and clears isLoading on success or error; any other Resource
     * result leaves the state unchanged.
     */
    private suspend fun loadQuestions(city: String) {
        when (val result = repository.getQuestionsByCity(city)) {
            is Resource.Success -> {
                _state.update {
                    // A success that carries null data shows an empty list.
                    it.copy(isLoading = false, questions = result.data ?: emptyList())
                }
            }
            is Resource.Error -> {
                _state.update {
                    it.copy(isLoading = false, error = result.message)
                }
            }
            else -> Unit
        }
    }

    fun refresh() {
        val city = _state.value.city
        // With no stored city, refresh falls back to the full location lookup.
        if (city == null) {
            loadForMyCity()
        } else {
            viewModelScope.launch {
                loadQuestions(city)
            }
        }
    }

    /**
     * votingId holds one id. A second vote started before the first returns replaces it,
     * and whichever call finishes first resets it to null.
     */
    fun vote(questionId: String, choice: String) {
        viewModelScope.launch {
            _state.update { it.copy(votingId = questionId, error = null) }
            when (val result = repository.vote(questionId, choice)) {
                is Resource.Success -> {
                    val updated = result.data
                    _state.update { st ->
                        st.copy(
                            votingId = null,
                            questions = st.questions.map {
                                // Only the voted question is swapped for the returned copy; if the
                                // repository returns null, the old entry stays.
                                if (it.id == questionId && updated != null) updated else it
                            }
                        )
                    }
                }
                is Resource.Error -> {
                    _state.update { it.copy(votingId = null, error = result.message) }
                }
                else -> Unit
            }
        }
    }

    fun deleteQuestion(questionId: String) {
        viewModelScope.launch {
            when (val result = repository.deleteQuestion(questionId)) {
                is Resource.Success -> {
                    // The question is removed from the local list after the repository succeeds,
                    // without reloading the list; message is reset only by clearMessage.
                    _state.update { st ->
                        st.copy(
                            questions = st.questions.filterNot { it.id == questionId },
                            message = "Pregunta cerrada"
                        )
                    }
                }
                is Resource.Error -> _state.update { it.copy(error = result.message) }
                else -> Unit
            }
        }
    }

    fun clearError() { _state.update { it.copy(error = null) } }
    fun clearMessage() { _state.update { it.copy(message = null) } }
}
