/*
 * Wraps the view model's login action as a no-argument click callback.
 */
package com.priletec.app.presentation.screens.auth.login

internal class LoginClickFunction(
    private val viewModel: LoginViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onLoginClick()
    }
}
