/*
 * Passes each edited password string straight to the view model as a one-argument callback.
 */
package com.priletec.app.presentation.screens.auth.login

internal class PasswordChangeFunction(
    private val viewModel: LoginViewModel,
) : Function1<String, Unit> {
    override fun invoke(password: String) {
        viewModel.onPasswordChange(password)
    }
}
