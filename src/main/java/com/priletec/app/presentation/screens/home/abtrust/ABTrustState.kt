/*
 * Immutable screen state holding a loading flag, the ABQuestion list, optional city and voting id,
 * and optional error or message text.
 */
package com.priletec.app.presentation.screens.home.abtrust

import com.priletec.app.domain.model.ABQuestion

/**
 * With every default, the state is idle, with no questions and no city, voting id, error or
 * message.
 */
data class ABTrustState(
    val isLoading: Boolean = false,
    val questions: List<ABQuestion> = emptyList(),
    val city: String? = null,
    val votingId: String? = null,
    val error: String? = null,
    val message: String? = null
)
