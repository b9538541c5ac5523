/*
 * Passes each edited email string straight to the view model as a one-argument callback.
 */
package com.priletec.app.presentation.screens.auth.login

internal class EmailChangeFunction(
    private val viewModel: LoginViewModel,
) : Function1<String, Unit> {
    override fun invoke(email: String) {
        viewModel.onEmailChange(email)
    }
}
