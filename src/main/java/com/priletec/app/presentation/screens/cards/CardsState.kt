/*
 * Immutable saved-cards screen state; isLoading defaults to true, so the screen shows loading
 * until the first fetch resolves.
 */
package com.priletec.app.presentation.screens.cards

import com.priletec.app.data.remote.dto.payment.SavedCardDto

data class CardsState(
    val cards: List<SavedCardDto> = emptyList(),
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val showAddCard: Boolean = false,
    val showAddCardInfo: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
