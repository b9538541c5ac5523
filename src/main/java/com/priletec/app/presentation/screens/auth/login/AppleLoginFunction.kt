/*
 * Wraps the view model's Apple login action as a no-argument callback.
 */
package com.priletec.app.presentation.screens.auth.login

internal class AppleLoginFunction(
    private val viewModel: LoginViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onAppleLogin()
    }
}
