/*
 * Draws the password visibility icon from the login state. Reading through the State delegate here
 * makes this composable the one that recomposes on change.
 */
package com.priletec.app.presentation.screens.auth.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

@Composable
internal fun PasswordVisibilityIcon(
    stateDelegate: State<LoginState>,
) {
    val state by stateDelegate
    // A visible password shows the hide icon and the description "Ocultar contraseña", so the icon
    // names what the next tap does.
    Icon(
        imageVector = if (state.isPasswordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        contentDescription = if (state.isPasswordVisible) "Ocultar contraseña" else "Mostrar contraseña",
    )
}
