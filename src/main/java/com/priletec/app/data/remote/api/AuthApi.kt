/*
 * Retrofit declarations for authentication. Each of the five endpoints is a POST with a request
 * body. Each decodes the same ApiResponse<AuthResponseDto>, so email login, registration, Google
 * sign-in, anonymous sign-in and token refresh can be handled by one result path.
 */
package com.priletec.app.data.remote.api

import com.priletec.app.data.remote.dto.auth.AnonymousLoginRequest
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.auth.GoogleLoginRequest
import com.priletec.app.data.remote.dto.auth.LoginRequest
import com.priletec.app.data.remote.dto.auth.RefreshTokenRequest
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.app.data.remote.dto.common.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 인증 API 인터페이스
 */
interface AuthApi {

    @POST("auth/login")
    suspend fun login(
        @Body request: LoginRequest
    ): ApiResponse<AuthResponseDto>

    @POST("auth/register")
    suspend fun register(
        @Body request: RegisterRequest
    ): ApiResponse<AuthResponseDto>

    @POST("auth/google")
    suspend fun googleLogin(
        @Body request: GoogleLoginRequest
    ): ApiResponse<AuthResponseDto>

    /**
     * Refresh yields the same AuthResponseDto as a sign-in rather than a separate token-only type.
     */
    @POST("auth/refresh")
    suspend fun refreshToken(
        @Body request: RefreshTokenRequest
    ): ApiResponse<AuthResponseDto>

    @POST("auth/anonymous")
    suspend fun loginAnonymous(
        @Body request: AnonymousLoginRequest
    ): ApiResponse<AuthResponseDto>
}
