/*
 * Renders the button that shows or hides the password, and each click calls the view model's
 * toggle.
 */
package com.priletec.app.presentation.screens.auth.login

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun PasswordVisibilityButton(
    viewModel: LoginViewModel,
    stateDelegate: State<LoginState>,
) {
    // Keep the same click handler until the view model instance changes
    val onClick = remember(viewModel) { TogglePasswordVisibilityFunction(viewModel) }
    IconButton(
        onClick = onClick,
    ) {
        // The State object is passed on unread, so only the icon reads isPasswordVisible and
        // recomposes when it changes.
        PasswordVisibilityIcon(stateDelegate)
    }
}
