/*
 * Immutable result that pairs an access token and a refresh token with a User.
 */
package com.priletec.app.domain.model

data class AuthResult(
    val accessToken: String,
    val refreshToken: String,
    val user: User
)
