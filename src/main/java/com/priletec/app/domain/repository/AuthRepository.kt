package com.priletec.app.domain.repository

import com.priletec.app.domain.model.AuthResult
import com.priletec.app.domain.model.User
import com.priletec.app.domain.model.UserReview
import com.priletec.app.util.Resource
import kotlinx.coroutines.flow.Flow

/**
 * Authentication and current-user profile operations. Login and anonymous state are exposed as
 * Flows, so observers keep seeing changes after the first value. Every other call except logout
 * reports its outcome through Resource. The phoneNumber argument of register and the existingCode
 * argument of loginAnonymous may be omitted; both default to null.
 */
interface AuthRepository {

    /** Observe whether the user is currently authenticated */
    fun isLoggedIn(): Flow<Boolean>

    /** Observe whether the current session is anonymous */
    fun isAnonymous(): Flow<Boolean>

    /** Create a new account */
    suspend fun register(
        email: String,
        password: String,
        fullName: String,
        phoneNumber: String? = null,
    ): Resource<AuthResult>

    /** Log in with existing credentials */
    suspend fun login(email: String, password: String): Resource<AuthResult>

    /** Create an anonymous session, optionally reusing an existing code */
    suspend fun loginAnonymous(existingCode: String? = null): Resource<AuthResult>

    /** Sign in with Google using a Firebase ID token */
    suspend fun loginWithGoogle(firebaseIdToken: String): Resource<AuthResult>

    /** Refresh the current access token */
    suspend fun refreshToken(): Resource<AuthResult>

    /** Log out */
    suspend fun logout()

    /** Fetch current user profile from the server */
    suspend fun getCurrentUser(): Resource<User>

    /** Reviews left by the current user. */
    suspend fun getMyReviews(): Resource<List<UserReview>>

    /** Current user's stats. */
    suspend fun getMyStats(): Resource<Map<String, Long>>

    /** Update the current user's profile (name + photo) */
    suspend fun updateProfile(fullName: String?, profilePhotoUrl: String?): Resource<User>

    /** Change the current user's password */
    suspend fun changePassword(currentPassword: String, newPassword: String): Resource<Unit>
}
