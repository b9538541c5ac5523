package com.priletec.app.presentation.screens.auth.login

/**
 * Every field has a default, so LoginState() is the initial state: empty fields, password hidden,
 * no errors, nothing running.
 */
data class LoginState(
    val email: String = "",
    val password: String = "",
    val isPasswordVisible: Boolean = false,
    val emailError: String? = null,
    val passwordError: String? = null,
    val generalError: String? = null,
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false
)
