/*
 * Request bodies for the auth and account routes. phoneNumber, existingCode and both
 * UpdateProfileRequest fields are nullable; every other field must be given a value.
 */
package com.priletec.app.data.remote.dto.auth

data class LoginRequest(
    val email: String,
    val password: String
)

data class RegisterRequest(
    val email: String,
    val password: String,
    val fullName: String,
    val phoneNumber: String?,
    val platform: String,
    val deviceModel: String,
    val appVersion: String
)

data class GoogleLoginRequest(
    val firebaseIdToken: String,
    val platform: String,
    val deviceModel: String,
    val appVersion: String
)

data class AnonymousLoginRequest(
    val platform: String,
    val existingCode: String?
)

data class RefreshTokenRequest(
    val refreshToken: String
)

data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String
)

data class UpdateProfileRequest(
    val fullName: String?,
    val profilePhotoUrl: String?
)
