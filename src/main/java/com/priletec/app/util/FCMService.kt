/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed push token is stored through
 * TokenManager and, when an access token is stored, registered with the backend together with the
 * device id and name. An incoming message is kept only if a session exists and its recipient
 * matches the stored user id. Data payloads are then routed by their "type" key to the matching
 * NotificationService call, while notification-only messages become a generic notification.
 */
package com.priletec.app.util

import android.os.Build
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.FcmTokenRequest
import com.priletec.app.data.remote.api.UserApi
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The three lateinit fields are filled by Hilt injection and are read inside both callbacks.
 */
@AndroidEntryPoint
class FCMService : Hilt_FCMService() {

    companion object {
        private const val TAG = "FCMService"
    }

    @Inject
    lateinit var notificationService: NotificationService

    @Inject
    lateinit var tokenManager: TokenManager

    @Inject
    lateinit var userApi: UserApi

    /**
     * With SupervisorJob, a failing launched coroutine does not cancel the scope for later token
     * updates. The IO dispatcher carries the storage and network calls.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Cuando se recibe un nuevo token de FCM
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Nuevo FCM Token: $token")

        // The token is saved even when nobody is logged in. Backend registration happens only when
        // an access token exists.
        serviceScope.launch {
            // Guardar el token localmente
            tokenManager.saveFcmToken(token)

            // Enviar el token al backend si el usuario está logueado
            val accessToken = tokenManager.getAccessTokenOnce()
            if (!accessToken.isNullOrEmpty()) {
                try {
                    // Any exception from the device id lookup or the API call is caught and only
                    // logged, with no retry. The token stays saved locally.
                    val deviceId = tokenManager.getDeviceId()
                    // Built from the Build fields, for example "Google Pixel 7".
                    val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
                    userApi.registerFcmToken(
                        FcmTokenRequest(
                            fcmToken = token,
                            deviceId = deviceId,
                            deviceType = "ANDROID",
                            deviceName = deviceName
                        )
                    )
                    Log.d(TAG, "✅ FCM Token registrado en el backend")
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error registrando FCM Token en backend", e)
                }
            }
        }
    }

    /**
     * Cuando se recibe una notificación
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.d(TAG, "Mensaje recibido de: ${remoteMessage.from}")

        // Solo mostrar la notificación si hay sesión activa en este
        // dispositivo y el destinatario del mensaje coincide con el usuario logueado.
        val currentUserId = runBlocking {
            val token = tokenManager.getAccessTokenOnce()
            if (token.isNullOrEmpty()) null else tokenManager.getUserIdOnce()
        }
        // Both a missing access token (null) and an empty stored user id discard the message.
        if (currentUserId.isNullOrEmpty()) {
            Log.d(TAG, "Notificación descartada: no hay sesión activa en este dispositivo")
            return
        }
        val recipientId = remoteMessage.data["recipientId"]
        // A message with no recipientId passes this check. The comparison ignores case, so "ABC"
        // matches "abc".
        if (!recipientId.isNullOrEmpty() && !recipientId.equals(currentUserId, ignoreCase = true)) {
            Log.d(TAG, "Notificación descartada: dirigida a otro usuario ($recipientId)")
            return
        }

        // Procesar datos del mensaje
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Data del mensaje: ${remoteMessage.data}")
            // Any non-empty data payload goes to the type handler, even when a notification block
            // is also present.
            handleDataMessage(remoteMessage.data)
        }

        // Procesar notificación (solo mostrar si no hay data)
        remoteMessage.notification?.let { notification ->
            Log.d(TAG, "Notificación: ${notification.title} - ${notification.body}")
            // When data exists the notification block is only logged, so the same message never
            // produces two notifications.
            if (remoteMessage.data.isEmpty()) {
                notificationService.showGenericNotification(
                    title = notification.title ?: "Near",
                    body = notification.body ?: ""
                )
            }
        }
    }

    /**
     * Handler centralizado para todos los tipos de notificaciones.
     */
    private fun handleDataMessage(data: Map<String, String>) {
        // A payload without a "type" key is dropped entirely, even if it carries a title or body.
        // Only unknown type values reach the generic fallback.
        val type = data["type"] ?: return

        Log.d(TAG, "Procesando notificación tipo: $type")

        when (type) {
            // ── Solicitudes cercanas ──
            "NEARBY_REQUEST" -> {
                // Missing ids become "" instead of aborting, so the notification is still shown.
                val requestId = data["requestId"] ?: ""
                val locationName = data["locationName"] ?: "Ubicación cercana"
                val rewardNears = data["rewardNears"]?.toIntOrNull() ?: 0
                // rewardPen stays null when absent or not numeric, whereas rewardNears falls back
                // to 0.
                val rewardPen = data["rewardPen"]?.toDoubleOrNull()
                val remainingMinutes = data["remainingMinutes"]?.toIntOrNull() ?: 0
                val description = data["description"] ?: ""

                notificationService.showNearbyRequestNotification(
                    requestId = requestId,
                    locationName = locationName,
                    rewardNears = rewardNears,
                    rewardPen = rewardPen,
                    remainingMinutes = remainingMinutes,
                    description = description
                )
            }

            // ── Solicitud aceptada ──
            "REQUEST_ACCEPTED" -> {
                val requestId = data["requestId"] ?: ""
                val responderName = data["responderName"] ?: "Alguien"
                val locationName = data["locationName"] ?: ""

                notificationService.showRequestAcceptedNotification(
                    requestId = requestId,
                    responderName = responderName,
                    locationName = locationName
                )
            }

            // ── Contenido entregado ──
            "CONTENT_DELIVERED" -> {
                val requestId = data["requestId"] ?: ""
                val responderName = data["responderName"] ?: "Alguien"
                val locationName = data["locationName"] ?: ""

                notificationService.showContentDeliveredNotification(
                    requestId = requestId,
                    responderName = responderName,
                    locationName = locationName
                )
            }

            // ── Rechazo de entrega ──
            "DELIVERY_REJECTED" -> {
                // A blank reason counts as missing and selects the shorter body.
                val reason = data["reason"]?.takeIf { it.isNotBlank() }
                notificationService.showGenericNotification(
                    title = "Entrega rechazada",
                    body = reason?.let {
                        "El solicitante rechazó tu entrega: $it"
                    } ?: "El solicitante rechazó tu entrega."
                )
            }

            // ── Entrega confirmada ──
            "DELIVERY_CONFIRMED" -> {
                val requestId = data["requestId"] ?: ""
                val earnedNears = data["earnedNears"]?.toIntOrNull() ?: 0
                // Like rewardPen, earnedPen stays null on absent or non-numeric input.
                val earnedPen = data["earnedPen"]?.toDoubleOrNull()

                notificationService.showDeliveryConfirmedNotification(
                    requestId = requestId,
                    earnedNears = earnedNears,
                    earnedPen = earnedPen
                )
            }

            // ── Nuevo mensaje en chat ──
            "NEW_MESSAGE" -> {
                // The open-chat check runs before the notification and uses "" when conversationId
                // is missing. A true result returns without showing anything.
                val conversationId = data["conversationId"] ?: ""
                // Si el chat está abierto en pantalla, no mostrar notificación
                if (ChatEnPantalla.estaAbierta(conversationId)) return

                val senderName = data["senderName"] ?: "Alguien"
                val messagePreview = data["messagePreview"] ?: "Nuevo mensaje"

                notificationService.showNewMessageNotification(
                    conversationId = conversationId,
                    senderName = senderName,
                    messagePreview = messagePreview
                )
            }

            // ── Fallback: notificaciones genéricas ──
            else -> {
                val title = data["title"]
                val body = data["body"]
                // An unrecognised type is shown only if its title or body has text. A missing
                // title then becomes "Near" and a missing body "".
                if (title.isNullOrBlank() && body.isNullOrBlank()) return
                notificationService.showGenericNotification(
                    title = title ?: "Near",
                    body = body ?: ""
                )
            }
        }
    }
}
