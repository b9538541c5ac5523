/*
 * Keeps the registration form in a single state flow and checks it before calling the auth
 * repository. Each field handler writes its value and clears that field's error and the general
 * error. onRegisterClick validates a snapshot of the state, sets an error for each failing field,
 * and stops if any check fails. Otherwise it runs the repository call in a coroutine and ends with
 * isLoading false and either isSuccess or a general error.
 */
package com.priletec.app.presentation.screens.auth.register

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
class RegisterViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Only this class writes the state; the UI reads it through the read-only state flow below.
     */
    private val _state = MutableStateFlow(RegisterState())
    val state: StateFlow<RegisterState> = _state.asStateFlow()

    // ── Handlers de campos ───────────────────────────────────────────────────

    fun onFullNameChange(name: String) {
        // Clearing the errors on each edit removes a message as soon as the user changes the
        // field.
        _state.update { it.copy(fullName = name, fullNameError = null, generalError = null) }
    }

    fun onEmailChange(email: String) {
        _state.update { it.copy(email = email, emailError = null, generalError = null) }
    }

    fun onPasswordChange(password: String) {
        _state.update { it.copy(password = password, passwordError = null, generalError = null) }
    }

    fun onConfirmPasswordChange(password: String) {
        _state.update { it.copy(confirmPassword = password, confirmPasswordError = null, generalError = null) }
    }

    fun onPhoneNumberChange(phone: String) {
        // The phone is optional and is never validated, so there is no error to clear.
        _state.update { it.copy(phoneNumber = phone) }
    }

    fun togglePasswordVisibility() {
        _state.update { it.copy(isPasswordVisible = !it.isPasswordVisible) }
    }

    // ── Registro ─────────────────────────────────────────────────────────────

    fun onRegisterClick() {
        // Every check, and the values sent to register, use this one snapshot taken at click time.
        val current = _state.value

        // Validaciones locales
        var hasError = false

        if (current.fullName.isBlank()) {
            _state.update { it.copy(fullNameError = "Ingresa tu nombre completo") }
            hasError = true
        } else if (current.fullName.length < 3) {
            _state.update { it.copy(fullNameError = "El nombre debe tener al menos 3 caracteres") }
            hasError = true
        }

        if (current.email.isBlank()) {
            _state.update { it.copy(emailError = "Ingresa tu correo electrónico") }
            hasError = true
        } else if (!Patterns.EMAIL_ADDRESS.matcher(current.email).matches()) {
            _state.update { it.copy(emailError = "Correo electrónico inválido") }
            hasError = true
        }

        if (current.password.isBlank()) {
            _state.update { it.copy(passwordError = "Ingresa una contraseña") }
            hasError = true
        } else if (current.password.length < 6) {
            _state.update { it.copy(passwordError = "La contraseña debe tener al menos 6 caracteres") }
            hasError = true
        }

        // This runs even when the password is empty; two empty fields match and get no
        // confirmation error.
        if (current.confirmPassword != current.password) {
            _state.update { it.copy(confirmPasswordError = "Las contraseñas no coinciden") }
            hasError = true
        }

        // Every check runs before this return, so all failing fields show their messages together.
        if (hasError) return

        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, generalError = null) }

            // The email and name are trimmed, and a blank phone is sent as null.
            when (val result = authRepository.register(
                current.email.trim(),
                current.password,
                current.fullName.trim(),
                current.phoneNumber.ifBlank { null }
            )) {
                is Resource.Success -> _state.update {
                    it.copy(isLoading = false, isSuccess = true)
                }
                is Resource.Error -> _state.update {
                    // If the error carries no message, this fixed text is shown.
                    it.copy(isLoading = false, generalError = result.message ?: "Error al registrar")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Clears only the general error and leaves field errors in place.
     */
    fun clearError() = _state.update { it.copy(generalError = null) }
}
