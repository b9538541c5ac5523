/*
 * Renders the sign-up form from RegisterViewModel's state and forwards every edit and click to it,
 * keeping no form data of its own. Two effects react to state: a true isSuccess navigates home,
 * and a non-null generalError is shown in a snackbar and then handed back to the view model
 * through clearError. Field errors appear under each field through the private RegisterField, and
 * one visibility flag controls both password fields.
 */
package com.priletec.app.presentation.screens.auth.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.priletec.app.presentation.components.NearButton

@Composable
fun RegisterScreen(
    onNavigateToHome: () -> Unit,
    onNavigateToLogin: () -> Unit,
    viewModel: RegisterViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    // Remembered so the same snackbar host survives recomposition; a new host each time would drop
    // a snackbar being shown.
    val snackbarHostState = remember { SnackbarHostState() }

    LaunchedEffect(state.isSuccess) {
        if (state.isSuccess) onNavigateToHome()
    }
    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is
    // clearError called; if generalError changes before that, the effect restarts and the earlier
    // snackbar's coroutine is cancelled.
    LaunchedEffect(state.generalError) {
        state.generalError?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // Computed once per composition and shared by both password fields, so the single eye toggle
    // reveals or hides both at once.
    val passwordTransformation =
        if (state.isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation()

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Crear cuenta", style = MaterialTheme.typography.headlineSmall)

            // Each field only reports raw text through a method reference on the view model;
            // validation results come back through state.
            RegisterField("Nombre completo", state.fullName, state.fullNameError, viewModel::onFullNameChange)
            RegisterField("Correo electrónico", state.email, state.emailError, viewModel::onEmailChange,
                keyboardType = KeyboardType.Email)
            // Passing null as the error means the phone field never shows an error state.
            RegisterField("Teléfono (opcional)", state.phoneNumber, null, viewModel::onPhoneNumberChange,
                keyboardType = KeyboardType.Phone)
            RegisterField("Contraseña", state.password, state.passwordError, viewModel::onPasswordChange,
                keyboardType = KeyboardType.Password, visualTransformation = passwordTransformation,
                trailingIcon = {
                    IconButton(onClick = viewModel::togglePasswordVisibility) {
                        // The icon shows what a tap will do: a crossed-out eye while the password
                        // is visible, a plain eye while it is hidden.
                        Icon(
                            imageVector = if (state.isPasswordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            contentDescription = if (state.isPasswordVisible) "Ocultar contraseña" else "Mostrar contraseña",
                        )
                    }
                })
            // The confirmation field has its own error slot in state, separate from passwordError,
            // and shares the password field's masking.
            RegisterField("Confirmar contraseña", state.confirmPassword, state.confirmPasswordError,
                viewModel::onConfirmPasswordChange, keyboardType = KeyboardType.Password,
                visualTransformation = passwordTransformation)

            // isLoading disables the button and swaps its label for a spinner, and every failure
            // message reaches the user through the snackbar rather than inline text.
            NearButton("Registrarme", viewModel::onRegisterClick, isLoading = state.isLoading)
            TextButton(onClick = onNavigateToLogin) { Text("¿Ya tienes cuenta? Inicia sesión") }
        }
    }
}

/**
 * Shared shape for the five form fields: single line, full width, and error text shown under the
 * field only when error is non-null; keyboardType only picks the soft keyboard layout and does not
 * filter input.
 */
@Composable
private fun RegisterField(
    label: String,
    value: String,
    error: String?,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        trailingIcon = trailingIcon,
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}
