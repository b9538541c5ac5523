/*
 * Holds one immutable snapshot of the create-request form, covering the chosen location, the
 * request details, the reward, the payment progress and the place search. Because it is a data
 * class, each change is made through copy(), and two snapshots with equal fields compare equal.
 */
package com.priletec.app.presentation.screens.request

import com.google.android.gms.maps.model.LatLng
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.domain.model.Request
import com.priletec.app.util.PlaceResult

/**
 * A fresh state starts with 30 minutes, a 500-meter radius, 25 rewardNears and a rewardTotalPen of
 * 3.0. The coverage counts, checkout fields and payment amounts stay null until they are assigned.
 * The flags that show pickers, dropdowns and search results all start false.
 */
data class CreateRequestState(
    val selectedLocation: LatLng? = null,
    val currentUserPhotoUrl: String? = null,
    val locationAddress: String = "",
    val locationReference: String = "",
    val description: String = "",
    val maxDurationMinutes: Int = 30,
    val radiusMeters: Int = 500,
    val showRadiusPicker: Boolean = false,
    val coverageWillSee: Int? = null,
    val coverageCanAccept: Int? = null,
    val rewardNears: Int = 25,
    val rewardTotalPen: Double = 3.0,
    val trustMode: TrustModeOption = TrustModeOption.ALL,
    val contentType: ContentTypeOption = ContentTypeOption.PHOTO,
    val isAnonymous: Boolean = false,
    val isLoading: Boolean = false,
    val isMapExpanded: Boolean = false,
    val showDurationPicker: Boolean = false,
    val showNearsPicker: Boolean = false,
    val showTrustModeDropdown: Boolean = false,
    val error: String? = null,
    val isSuccess: Boolean = false,
    val showSuccessDialog: Boolean = false,
    val createdRequest: Request? = null,
    val checkoutUrl: String? = null,
    val awaitingPaymentRequestId: String? = null,
    val paymentMessage: String? = null,
    val loadingMessage: String? = null,
    val savedCards: List<SavedCardDto> = emptyList(),
    val showSavedCards: Boolean = false,
    val cvvCard: SavedCardDto? = null,
    val paymentTotalAmount: Double? = null,
    val paymentFeeAmount: Double? = null,
    val searchQuery: String = "",
    val searchResults: List<PlaceResult> = emptyList(),
    val isSearching: Boolean = false,
    val showSearchResults: Boolean = false
)
