package com.priletec.app.data.remote.dto.auth

/**
 * Reply of every sign-in route: both tokens and the signed-in user.
 */
data class AuthResponseDto(
    val accessToken: String,
    val refreshToken: String,
    val user: UserDto
)
