/*
 * Wraps the view model's password visibility toggle as a no-argument click callback.
 */
package com.priletec.app.presentation.screens.auth.login

internal class TogglePasswordVisibilityFunction(
    private val viewModel: LoginViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.togglePasswordVisibility()
    }
}
