/*
 * Immutable state for composing a two-option question tied to a map point, covering city lookup,
 * place search, text inputs and publishing; since every field is a val, changes mean making a new
 * copy.
 */
package com.priletec.app.presentation.screens.home.abtrust

import com.google.android.gms.maps.model.LatLng
import com.priletec.app.util.PlaceResult

/**
 * With all defaults the form starts empty: no point or city, blank texts, no results, and every
 * flag false.
 */
data class CreateABQuestionState(
    val selectedPoint: LatLng? = null,
    val city: String? = null,
    val isResolvingCity: Boolean = false,
    val cameraTarget: LatLng? = null,
    val questionText: String = "",
    val optionA: String = "",
    val optionB: String = "",
    val searchQuery: String = "",
    val searchResults: List<PlaceResult> = emptyList(),
    val showSearchResults: Boolean = false,
    val isSearching: Boolean = false,
    val isMapExpanded: Boolean = false,
    val isPublishing: Boolean = false,
    val error: String? = null,
    val published: Boolean = false,
)
