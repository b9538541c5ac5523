/*
 * Wraps the view model's continue action as a no-argument click callback.
 */
package com.priletec.app.presentation.screens.auth.login

internal class ContinueClickFunction(
    private val viewModel: LoginViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onContinueClick()
    }
}
