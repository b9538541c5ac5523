/*
 * Holds the login form as one immutable LoginState in a StateFlow that the screen collects,
 * replacing it through update on every change. Field handlers edit text and clear errors;
 * onLoginClick validates locally before any network call; email, anonymous and Google sign-in all
 * go through runAuth, which sets isLoading, awaits the repository's Resource and turns it into
 * isSuccess or a message. A Google sign-in error and the Apple option only set generalError.
 */
package com.priletec.app.presentation.screens.auth.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.domain.model.AuthResult
import com.priletec.app.domain.repository.AuthRepository
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _state = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = _state.asStateFlow()

    // ── Handlers de campos ───────────────────────────────────────────────────

    fun onEmailChange(email: String) {
        // Editing a field clears that field's error and any general error, but leaves the other
        // field's error in place.
        _state.update { it.copy(email = email, emailError = null, generalError = null) }
    }

    fun onPasswordChange(password: String) {
        _state.update { it.copy(password = password, passwordError = null, generalError = null) }
    }

    fun togglePasswordVisibility() {
        _state.update { it.copy(isPasswordVisible = !it.isPasswordVisible) }
    }

    // ── Inicio de sesión ─────────────────────────────────────────────────────

    fun onLoginClick() {
        // One snapshot serves both validation and the request, so the call uses exactly the values
        // that were checked.
        val current = _state.value
        var hasError = false

        // Both fields are checked before returning so both errors can show together;
        // whitespace-only counts as blank, e.g. email "  " with password "abc" sets only
        // emailError.
        if (current.email.isBlank()) {
            _state.update { it.copy(emailError = "Ingresa tu correo electrónico") }
            hasError = true
        }
        if (current.password.isBlank()) {
            _state.update { it.copy(passwordError = "Ingresa tu contraseña") }
            hasError = true
        }
        if (hasError) return

        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        runAuth("Error al iniciar sesión") { authRepository.login(current.email.trim(), current.password) }
    }

    /** Continuar sin cuenta: sesión anónima. */
    fun onContinueClick() {
        runAuth("Error al iniciar sesión anónima") { authRepository.loginAnonymous() }
    }

    /** Google: el token de ID de Firebase Auth inicia la sesión como lo hace el correo y contraseña. */
    fun onGoogleLogin(firebaseIdToken: String) {
        runAuth("Error al iniciar sesión con Google") { authRepository.loginWithGoogle(firebaseIdToken) }
    }

    /** Si Firebase Auth no inicia la sesión, se muestra su propio mensaje. */
    fun onGoogleSignInFailed(message: String?) {
        _state.update { it.copy(generalError = message ?: "Error al iniciar sesión con Google") }
    }

    /** Apple no está disponible en esta versión: solo se avisa. */
    fun onAppleLogin() {
        _state.update { it.copy(generalError = "El inicio de sesión con Apple no está disponible aquí") }
    }

    /**
     * Shared by every sign-in route; fallback is shown only when the repository's error has no
     * message of its own.
     */
    private fun runAuth(fallback: String, call: suspend () -> Resource<AuthResult>) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, generalError = null) }
            // A Loading result leaves isLoading true; only Success or Error ends the spinner, and
            // neither branch resets isSuccess.
            when (val result = call()) {
                is Resource.Success -> _state.update { it.copy(isLoading = false, isSuccess = true) }
                is Resource.Error -> _state.update {
                    // For example, a Google sign-in error with a null message shows "Error al
                    // iniciar sesión con Google".
                    it.copy(isLoading = false, generalError = result.message ?: fallback)
                }
                is Resource.Loading -> Unit
            }
        }
    }
}
