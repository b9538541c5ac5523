/*
 * Holds a user's profile data and derives a display name from it.
 */
package com.priletec.app.domain.model

data class User(
    val id: String,
    val isAnonymous: Boolean,
    val anonymousCode: String? = null,
    val email: String? = null,
    val fullName: String? = null,
    val profilePhotoUrl: String? = null,
    val phoneNumber: String? = null,
    val reputationStars: Double = 0.0,
    val totalRatingsReceived: Int = 0,
    val isVerified: Boolean = false,
    val language: String = "es"
) {
    val displayName: String
        get() = when {
            !fullName.isNullOrBlank() -> fullName
            // Reached only when fullName is null or blank; anonymous code "7" yields "Anónimo 7",
            // and any other case falls back to "Usuario".
            isAnonymous && !anonymousCode.isNullOrBlank() -> "Anónimo $anonymousCode"
            else -> "Usuario"
        }
}
