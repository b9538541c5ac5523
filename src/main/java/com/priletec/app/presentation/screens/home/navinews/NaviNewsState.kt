/*
 * Holds the immutable state of the NAVI news map screen: nearby posts, map center and camera
 * target, place search, the selected post detail with its price and IAP tiers, and loading, error
 * and message fields. Collectors such as PaymentsTiersCollector change it only by copying it
 * through update.
 */
package com.priletec.app.presentation.screens.home.navinews

import com.google.android.gms.maps.model.LatLng
import com.priletec.app.data.remote.dto.payment.IapTierDto
import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.domain.model.NaviPostDetail
import com.priletec.app.util.PlaceResult

/**
 * Every field has a default, so NaviNewsState() is the starting state, with fixed center
 * coordinates and hasLocation false.
 */
data class NaviNewsState(
    val isLoading: Boolean = false,
    val posts: List<NaviMapPost> = emptyList(),
    /** Centro GPS del usuario. */
    val centerLat: Double = -5.194,
    val centerLng: Double = -80.632,
    val hasLocation: Boolean = false,
    /** Si no es null, mueve la cámara del mapa a esta posición. */
    val cameraTarget: LatLng? = null,
    val searchQuery: String = "",
    val searchResults: List<PlaceResult> = emptyList(),
    val showSearchResults: Boolean = false,
    val isSearching: Boolean = false,
    val isMapExpanded: Boolean = false,
    val selectedDetail: NaviPostDetail? = null,
    val iapPriceLabel: String? = null,
    val tiers: List<IapTierDto> = emptyList(),
    val isLoadingDetail: Boolean = false,
    val isUnlocking: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
