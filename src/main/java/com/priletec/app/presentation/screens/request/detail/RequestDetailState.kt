/*
 * Holds one immutable snapshot of the request detail screen: the request with its distance, flags
 * for actions in progress and their outcomes, the viewer's role, which dialogs show, captured
 * photos with upload progress, and checkout data.
 */
package com.priletec.app.presentation.screens.request.detail

import android.net.Uri
import com.priletec.app.domain.model.Request

/**
 * Every default describes a blank screen with no request, no dialogs and no photos; a data class
 * lets one field change at a time through copy().
 */
data class RequestDetailState(
    val request: Request? = null,
    val distanceMeters: Int? = null,

    val isLoading: Boolean = false,
    val isAccepting: Boolean = false,
    val isDelivering: Boolean = false,
    val errorMessage: String? = null,
    val isAccepted: Boolean = false,
    val isDelivered: Boolean = false,
    val deliveryRejected: Boolean = false,

    val isCurrentUserRequester: Boolean = false,
    val isCurrentUserResponder: Boolean = false,

    val showAcceptConfirmDialog: Boolean = false,
    val showDeliverSuccessDialog: Boolean = false,

    val showConfirmDeliveryDialog: Boolean = false,
    val showRejectDeliveryDialog: Boolean = false,

    // Fotos capturadas
    val capturedPhotos: List<Uri> = emptyList(),
    val isCapturing: Boolean = false,
    val uploadProgress: Float = 0f,
    val showCameraScreen: Boolean = false,

    // Modal de recusa
    val showRejectDialog: Boolean = false,
    // Cancelar a propria solicitacao
    val showCancelRequestDialog: Boolean = false,
    // Apos cancelar, navega de volta
    val shouldNavigateBack: Boolean = false,

    // Pagamento: URL do checkout e estado de criacao
    val checkoutUrl: String? = null,
    val isCheckoutLoading: Boolean = false,
)
