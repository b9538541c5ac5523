/*
 * Renders the login form from LoginViewModel's state and turns each user action into a view-model
 * call; the screen keeps no form data of its own. Field and button callbacks are small function
 * objects remembered per view model, and the Google button also needs the current Activity.
 * Navigation home happens only once the state reports success, while general errors show as red
 * text under the fields.
 */
package com.priletec.app.presentation.screens.auth.login

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.priletec.app.R
import com.priletec.app.presentation.components.NearButton

@Composable
fun LoginScreen(
    onNavigateToHome: () -> Unit,
    onNavigateToRegister: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // The State holder is kept alongside the delegated value because PasswordVisibilityButton
    // receives the holder itself, not a snapshot boolean.
    val stateDelegate = viewModel.state.collectAsState()
    val state by stateDelegate
    // GoogleLoginFunction needs the Activity to launch the provider's sign-in screen.
    val activity = LocalContext.current as Activity

    // Keyed on isSuccess, so the effect reruns only when the flag changes and navigates once when
    // it turns true, not on every recomposition.
    LaunchedEffect(state.isSuccess) {
        if (state.isSuccess) onNavigateToHome()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Image(painterResource(R.drawable.near_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        Text("Iniciar sesión", style = MaterialTheme.typography.headlineSmall)

        // Remembering the callback per view model passes the same instance on each recomposition
        // instead of a new lambda on every keystroke.
        OutlinedTextField(
            value = state.email,
            onValueChange = remember(viewModel) { EmailChangeFunction(viewModel) },
            label = { Text("Correo electrónico") },
            isError = state.emailError != null,
            supportingText = state.emailError?.let { { Text(it) } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // Input is masked unless isPasswordVisible is set; the toggle itself is
        // PasswordVisibilityButton, which gets the view model and the state holder.
        OutlinedTextField(
            value = state.password,
            onValueChange = remember(viewModel) { PasswordChangeFunction(viewModel) },
            label = { Text("Contraseña") },
            isError = state.passwordError != null,
            supportingText = state.passwordError?.let { { Text(it) } },
            visualTransformation = if (state.isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = { PasswordVisibilityButton(viewModel, stateDelegate) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        // Holds failures not tied to one field: repository errors from runAuth, Google sign-in
        // failures and the Apple notice; typing in either field clears it.
        state.generalError?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        // Only this button reflects isLoading; the outlined buttons below keep their normal state
        // while a sign-in runs.
        NearButton("Iniciar sesión", remember(viewModel) { LoginClickFunction(viewModel) }, isLoading = state.isLoading)
        OutlinedButton(onClick = remember(viewModel) { ContinueClickFunction(viewModel) }, modifier = Modifier.fillMaxWidth()) {
            Text("Continuar sin cuenta")
        }
        // Keyed on both view model and activity, so a recreated Activity gets a fresh
        // GoogleLoginFunction instead of one holding the old Activity.
        OutlinedButton(onClick = remember(viewModel, activity) { GoogleLoginFunction(activity, viewModel) }, modifier = Modifier.fillMaxWidth()) {
            Text("Continuar con Google")
        }
        OutlinedButton(onClick = remember(viewModel) { AppleLoginFunction(viewModel) }, modifier = Modifier.fillMaxWidth()) {
            Text("Continuar con Apple")
        }
        // Goes straight to the register route without touching the view model, so the typed email
        // and password are not carried over.
        TextButton(onClick = onNavigateToRegister) { Text("¿No tienes cuenta? Regístrate") }
    }
}
