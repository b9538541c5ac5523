/*
 * Wraps the view model's save-card dismissal as a no-argument callback.
 */
package com.priletec.app.presentation.screens.request

class DismissSaveCardSuggestionAction(
    private val viewModel: RequestViewModel
) : () -> Unit {
    override fun invoke() = viewModel.dismissSaveCardSuggestion()
}
