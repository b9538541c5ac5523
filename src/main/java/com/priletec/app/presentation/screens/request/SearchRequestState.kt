package com.priletec.app.presentation.screens.request

import com.google.android.gms.maps.model.LatLng
import com.priletec.app.domain.model.NearbyRequest

/**
 * Estado de la pantalla de Search Request
 */
data class SearchRequestState(
    val currentLocation: LatLng? = null,
    val nearbyRequests: List<NearbyRequest> = emptyList(),
    val selectedRequest: NearbyRequest? = null,
    val routePoints: List<LatLng> = emptyList(),
    val isRouteLoading: Boolean = false,
    val routeIsStraightLine: Boolean = false,
    val isMapExpanded: Boolean = false,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null
) {
    /**
     * Si tenías un item seleccionado y esa request ya no existe
     * en el refresh, limpia la selección y su ruta. Si no tenías selección o
     * todavía está en la lista, devuelve el estado tal cual.
     */
    fun sinSeleccionMuerta(frescas: List<NearbyRequest>): SearchRequestState {
        // With no selection the same instance is returned unchanged.
        val elegida = selectedRequest ?: return this
        // Matched by id only, so a refreshed entry with changed fields keeps the old selected
        // object.
        val sigueViva = frescas.any { it.id == elegida.id }
        return if (sigueViva) {
            this
        } else {
            // The route and its loading flags are cleared together with the selection.
            copy(
                selectedRequest = null,
                routePoints = emptyList(),
                isRouteLoading = false,
                routeIsStraightLine = false
            )
        }
    }
}
