/*
 * Implements the authentication repository by calling the auth and user HTTP APIs and turning each
 * response envelope into a Resource.Success or a Resource.Error. Any exception is also caught and
 * becomes an error, with a connection-failure fallback text. The four sign-in paths and the
 * refresh path store the returned tokens through TokenManager before reporting success. Sign-ins
 * also store the user id and anonymity flag, then start an FCM token registration on a private IO
 * scope. Logout runs in a fixed order: unregister the FCM token, disconnect the chat WebSocket,
 * clear the stored tokens, then cancel notifications.
 */
package com.priletec.app.data.repository

import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.FcmTokenRequest
import com.priletec.app.data.remote.api.UserApi
import com.priletec.app.data.remote.dto.toDomain
import com.priletec.app.data.remote.dto.auth.AnonymousLoginRequest
import com.priletec.app.data.remote.dto.auth.ChangePasswordRequest
import com.priletec.app.data.remote.dto.auth.GoogleLoginRequest
import com.priletec.app.data.remote.dto.auth.LoginRequest
import com.priletec.app.data.remote.dto.auth.RefreshTokenRequest
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.app.data.remote.dto.auth.UpdateProfileRequest
import com.priletec.app.data.remote.websocket.ChatWebSocketService
import com.priletec.app.domain.model.AuthResult
import com.priletec.app.domain.model.User
import com.priletec.app.domain.model.UserReview
import com.priletec.app.domain.repository.AuthRepository
import com.priletec.app.util.NotificationService
import com.priletec.app.util.Resource
import com.priletec.app.util.mensajeDeError

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Implementación del repositorio de autenticación
 */
class AuthRepositoryImpl @Inject constructor(
    private val authApi: AuthApi,
    private val userApi: UserApi,
    private val tokenManager: TokenManager,
    private val webSocketService: dagger.Lazy<ChatWebSocketService>,
    private val notificationService: NotificationService
) : AuthRepository {

    /**
     * SupervisorJob keeps one failed FCM registration from cancelling later launches on this
     * scope. The scope is never cancelled here, so work launched on it can outlive the caller's
     * coroutine.
     */
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Success needs both the success flag and a non-null data payload. A true flag with null data
     * goes to the error branch, using the server message or the Spanish default.
     */
    override suspend fun login(email: String, password: String): Resource<AuthResult> {
        return try {
            val response = authApi.login(LoginRequest(email, password))
            if (response.success && response.data != null) {
                // Tokens and user info are written before Success is returned, so a caller
                // reacting to the result finds them already stored.
                tokenManager.saveTokens(response.data.accessToken, response.data.refreshToken)
                tokenManager.saveUserInfo(response.data.user.id, response.data.user.isAnonymous)
                // This is fire-and-forget: the result is returned without waiting for FCM
                // registration, and a registration failure never changes the login outcome.
                registerFcmTokenInBackground()
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al iniciar sesión")
            }
        } catch (e: Exception) {
            // Any exception, whether from the API call or from the TokenManager writes, becomes an
            // Error, with "Error de conexión" passed to mensajeDeError.
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun register(email: String, password: String, fullName: String, phoneNumber: String?): Resource<AuthResult> {
        return try {
            // Sends the fixed platform "android", the device model and a hard-coded appVersion
            // "1.0.0". A null phoneNumber is forwarded as null.
            val response = authApi.register(RegisterRequest(email, password, fullName, phoneNumber, platform = "android", deviceModel = android.os.Build.MODEL, appVersion = "1.0.0"))
            if (response.success && response.data != null) {
                tokenManager.saveTokens(response.data.accessToken, response.data.refreshToken)
                tokenManager.saveUserInfo(response.data.user.id, response.data.user.isAnonymous)
                registerFcmTokenInBackground()
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al registrar")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun loginWithGoogle(firebaseIdToken: String): Resource<AuthResult> {
        return try {
            // Same flow as email login, but the server receives the Firebase ID token plus the
            // same platform, model and version fields used by register.
            val response = authApi.googleLogin(GoogleLoginRequest(firebaseIdToken, platform = "android", deviceModel = android.os.Build.MODEL, appVersion = "1.0.0"))
            if (response.success && response.data != null) {
                tokenManager.saveTokens(response.data.accessToken, response.data.refreshToken)
                tokenManager.saveUserInfo(response.data.user.id, response.data.user.isAnonymous)
                registerFcmTokenInBackground()
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al iniciar sesión con Google")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    // Login anónimo
    override suspend fun loginAnonymous(existingCode: String?): Resource<AuthResult> {
        return try {
            // Only the platform and the optional existingCode are sent. A null existingCode is
            // passed through unchanged in the request.
            val response = authApi.loginAnonymous(
                AnonymousLoginRequest(
                    platform = "android",
                    existingCode = existingCode
                )
            )
            if (response.success && response.data != null) {
                tokenManager.saveTokens(response.data.accessToken, response.data.refreshToken)
                // The anonymity flag is stored as true whatever the response user says, unlike the
                // other sign-in paths, which copy response.data.user.isAnonymous.
                tokenManager.saveUserInfo(response.data.user.id, true)
                registerFcmTokenInBackground()
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al iniciar sesión anónima")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun refreshToken(): Resource<AuthResult> {
        return try {
            // firstOrNull takes the first value the refresh-token flow emits, or null if the flow
            // completes empty. A null token returns an Error without any network call, and this
            // return leaves the function directly from inside try.
            val refreshToken = tokenManager.refreshToken.firstOrNull()
            if (refreshToken == null) {
                return Resource.Error("No hay token de refresco")
            }
            val response = authApi.refreshToken(RefreshTokenRequest(refreshToken))
            if (response.success && response.data != null) {
                // Refresh replaces both stored tokens but leaves the stored user id and anonymity
                // flag untouched, and it starts no FCM registration.
                tokenManager.saveTokens(response.data.accessToken, response.data.refreshToken)
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al refrescar token")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun getCurrentUser(): Resource<User> {
        return try {
            // The profile read and update calls below persist nothing locally. They only map the
            // response, so callers must keep any returned User themselves.
            val response = userApi.getCurrentUser()
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al obtener usuario")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun updateProfile(fullName: String?, profilePhotoUrl: String?): Resource<User> {
        return try {
            // Both fields are nullable and are forwarded unchanged inside the request body.
            val response = userApi.updateProfile(UpdateProfileRequest(fullName, profilePhotoUrl))
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al actualizar perfil")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun changePassword(currentPassword: String, newPassword: String): Resource<Unit> {
        return try {
            val response = userApi.changePassword(ChangePasswordRequest(currentPassword, newPassword))
            // Only the success flag is checked because no payload is needed. Any successful
            // response yields Success(Unit), even if it carries data.
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al cambiar contraseña")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    // Mis reseñas
    override suspend fun getMyReviews(): Resource<List<UserReview>> {
        return try {
            val response = userApi.getMyReviews()
            if (response.success && response.data != null) {
                // Each review DTO is mapped on its own. An empty list from the server gives
                // Success with an empty list, not an Error.
                Resource.Success(response.data.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener reseñas")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    // Mis estadísticas
    override suspend fun getMyStats(): Resource<Map<String, Long>> {
        return try {
            val response = userApi.getMyStats()
            if (response.success && response.data != null) {
                // The stats map is returned exactly as received, with no key filtering or defaults
                // for missing counters.
                Resource.Success(response.data)
            } else {
                Resource.Error(response.message ?: "Error al obtener estadísticas")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun logout() {
        // 1. Desregistrar FCM Token del backend
        try {
            // Unregistration is skipped when the stored FCM token is null or empty. Any failure in
            // this block is only logged, so the WebSocket, token and notification cleanup below
            // still run.
            val fcmToken = tokenManager.getFcmTokenOnce()
            if (!fcmToken.isNullOrEmpty()) {
                // Builds the request with the same fields as registerFcmTokenInBackground: the
                // stored device id, fixed type "ANDROID", and a name formed as manufacturer, a
                // space, then model.
                userApi.removeFcmToken(FcmTokenRequest(
                    fcmToken = fcmToken,
                    deviceId = tokenManager.getDeviceId(),
                    deviceType = "ANDROID",
                    deviceName = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
                ))
                android.util.Log.d("AuthRepository", "✅ FCM Token desregistrado en logout")
            }
        } catch (e: Exception) {
            android.util.Log.e("AuthRepository", "❌ Error desregistrando FCM Token en logout", e)
        }
        
        // 2. Desconectar WebSocket
        webSocketService.get().disconnect()
        
        // 3. Limpiar TokenManager
        tokenManager.clearTokens()
        
        // 4. Limpiar notificaciones
        notificationService.cancelAll()
    }

    /**
     * Delegates to TokenManager, so the login state comes only from stored tokens. The repository
     * keeps no flag of its own.
     */
    override fun isLoggedIn(): Flow<Boolean> = tokenManager.isLoggedIn()

    // Verificar si es usuario anónimo
    override fun isAnonymous(): Flow<Boolean> = tokenManager.isAnonymous()

    /**
     * Registra el FCM Token automáticamente después del login.
     * Se ejecuta en background, sin bloquear la UI.
     */
    private fun registerFcmTokenInBackground() {
        // Runs on backgroundScope's IO dispatcher, so the calling sign-in returns at once. Each
        // sign-in launches its own coroutine, so repeated logins can send repeated registrations.
        backgroundScope.launch {
            try {
                // Both values are read before the check. If the FCM token is absent or empty, the
                // coroutine ends silently with nothing sent and nothing logged.
                val fcmToken = tokenManager.getFcmTokenOnce()
                val deviceId = tokenManager.getDeviceId()
                
                if (fcmToken.isNullOrEmpty()) {
                    return@launch
                }
                
                // Any exception from this call or from the reads above is caught and only logged.
                // No retry is scheduled, so a failed registration stays missing until the next
                // sign-in.
                userApi.registerFcmToken(FcmTokenRequest(
                    fcmToken = fcmToken,
                    deviceId = deviceId,
                    deviceType = "ANDROID",
                    deviceName = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
                ))
                android.util.Log.d("AuthRepository", "✅ FCM Token registrado exitosamente")
                
            } catch (e: Exception) {
                android.util.Log.e("AuthRepository", "❌ Error registrando FCM Token", e)
            }
        }
    }
}
