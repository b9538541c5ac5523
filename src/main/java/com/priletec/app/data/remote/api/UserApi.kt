/*
 * Declares the Retrofit endpoints for the signed-in user: profile, password, location, reviews,
 * stats, FCM token registration and removal, and a test notification. Every call returns an
 * ApiResponse envelope. Paths are resolved relative to the Retrofit base URL.
 */
package com.priletec.app.data.remote.api

import com.priletec.app.data.remote.dto.auth.ChangePasswordRequest
import com.priletec.app.data.remote.dto.auth.UpdateProfileRequest
import com.priletec.app.data.remote.dto.auth.UserDto
import com.priletec.app.data.remote.dto.auth.UserReviewDto
import com.priletec.app.data.remote.dto.common.ApiResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT

// ═══════════════════════════════════════════════════════════════
// User Profile
// ═══════════════════════════════════════════════════════════════

interface UserApi {
    
    @GET("users/me")
    suspend fun getCurrentUser(): ApiResponse<UserDto>
    
    @PUT("users/me/profile")
    suspend fun updateProfile(
        @Body request: UpdateProfileRequest
    ): ApiResponse<UserDto>
    
    @PUT("users/me/password")
    suspend fun changePassword(
        @Body request: ChangePasswordRequest
    ): ApiResponse<Unit>

    /**
     * PUT and GET share the "users/location" path, so the verb decides between update and read.
     * Unlike the profile calls, this path has no "me" segment.
     */
    @PUT("users/location")
    suspend fun updateLocation(
        @Body request: UpdateLocationRequest
    ): ApiResponse<LocationResponse>

    @GET("users/location")
    suspend fun getLocation(): ApiResponse<LocationResponse>
    
    @GET("users/me/reviews")
    suspend fun getMyReviews(): ApiResponse<List<UserReviewDto>>
    
    // FCM Token Management
    @POST("users/fcm-token")
    suspend fun registerFcmToken(@Body request: FcmTokenRequest): ApiResponse<Unit>
    
    @HTTP(method = "DELETE", path = "users/fcm-token", hasBody = true)
    suspend fun removeFcmToken(@Body request: FcmTokenRequest): ApiResponse<Unit>
    
    /**
     * The path ends in the plural "fcm-tokens" and sends no body, which keeps it distinct from the
     * single-token removal above.
     */
    @DELETE("users/fcm-tokens")
    suspend fun removeAllFcmTokens(): ApiResponse<Unit>
    
    // Test notifications
    @POST("users/test-notification")
    suspend fun sendTestNotification(): ApiResponse<String>
    
    // User stats
    @GET("users/me/stats")
    suspend fun getMyStats(): ApiResponse<Map<String, Long>>
}
