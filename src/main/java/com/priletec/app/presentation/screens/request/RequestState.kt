package com.priletec.app.presentation.screens.request

/**
 * Both sub-states are held whatever screenMode is, so switching modes keeps each one's values.
 */
data class RequestState(
    val screenMode: RequestScreenMode = RequestScreenMode.CREATE,
    val createState: CreateRequestState = CreateRequestState(),
    val searchState: SearchRequestState = SearchRequestState(),
    val hasLocationPermission: Boolean = false,
    /** Saldo de la wallet del cliente. */
    val walletBalance: Int = 0,
    /** true si la solicitud usará flujo directo. */
    val isDirect: Boolean = false,
    /** true mientras se muestra la invitación a guardar tarjeta. */
    val showSaveCardSuggestion: Boolean = false
)
