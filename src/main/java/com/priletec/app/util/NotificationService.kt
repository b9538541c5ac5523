/*
 * Builds and posts the app's notifications on four channels, which are registered once when this
 * singleton is constructed. Each show method picks a channel and builds a PendingIntent to
 * MainActivity that carries route extras. It then assembles a NotificationCompat with the shared
 * small icon and brand color, and hands it to safeNotify with an id taken from the request, the
 * conversation or the clock. The id decides replacement: posting again with an id still on screen
 * updates that notification, while different ids stack. Amounts are shown through importe, so
 * soles win over Nears whenever a soles value is given.
 */
package com.priletec.app.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.priletec.app.MainActivity
import com.priletec.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Being a singleton, channel creation in init runs once per injected graph, and all callers post
 * through the same instance.
 */
@Singleton
class NotificationService @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Public channel IDs, so other code can refer to the same channels that
     * createNotificationChannels registers.
     */
    companion object {
        const val CHANNEL_ID_REQUESTS = "near_requests"
        const val CHANNEL_ID_CONTENT = "near_content"
        const val CHANNEL_ID_MESSAGES = "near_messages"
        const val CHANNEL_ID_GENERAL = "near_general"
    }

    /**
     * Returns soles(enSoles) when a soles amount is present, otherwise the Nears count with a
     * suffix, e.g. (5, null) gives "5 Nears".
     */
    private fun importe(enNears: Int, enSoles: Double?) =
        enSoles?.let { soles(it) } ?: "$enNears Nears"

    /**
     * Channels must exist before any builder below posts to its channel ID, so they are created at
     * construction time.
     */
    init { createNotificationChannels() }

    // ── Canales ──────────────────────────────────────────────────────────────

    private fun createNotificationChannels() {
        val nm = context.getSystemService(NotificationManager::class.java)
        // Requests, content and messages use high importance with vibration, and general uses
        // default importance. Re-registering an existing ID only updates its name and description,
        // and leaves any importance the user changed.
        val channels = listOf(
            NotificationChannel(CHANNEL_ID_REQUESTS, "Requests Cercanas", NotificationManager.IMPORTANCE_HIGH)
                .apply { description = "Notificaciones de nuevas requests cerca de ti"; enableVibration(true) },
            NotificationChannel(CHANNEL_ID_CONTENT, "Contenido y Entregas", NotificationManager.IMPORTANCE_HIGH)
                .apply { description = "Notificaciones sobre entregas de contenido"; enableVibration(true) },
            NotificationChannel(CHANNEL_ID_MESSAGES, "Mensajes", NotificationManager.IMPORTANCE_HIGH)
                .apply { description = "Notificaciones de nuevos mensajes"; enableVibration(true) },
            NotificationChannel(CHANNEL_ID_GENERAL, "General", NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = "Notificaciones generales" }
        )
        channels.forEach { nm.createNotificationChannel(it) }
    }

    /**
     * Removes every notification this app currently has posted, whatever its channel or id.
     */
    fun cancelAll() {
        NotificationManagerCompat.from(context).cancelAll()
    }

    /**
     * Intent a MainActivity con parámetros de ruta opcionales como extras:
     *   "requestId", "conversationId", "navigateTo" (valor: "request_detail", "chat", "wallet")
     */
    private fun createPendingIntent(
        requestId: String? = null,
        conversationId: String? = null,
        navigateTo: String? = null  // "request_detail" | "chat" | "wallet"
    ): PendingIntent {
        // CLEAR_TOP removes activities above an existing MainActivity so the extras reach it
        // instead of a stacked copy, and NEW_TASK allows the launch from outside an activity.
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Null arguments add no extra at all, so the receiver sees the key as absent rather
            // than null.
            requestId?.let { putExtra("requestId", it) }
            conversationId?.let { putExtra("conversationId", it) }
            navigateTo?.let { putExtra("navigateTo", it) }
        }

        // The request code is the clock truncated to Int. Distinct codes keep PendingIntents
        // separate, so FLAG_UPDATE_CURRENT does not overwrite another notification's extras. Two
        // calls in the same millisecond would share one and keep only the later extras.
        return PendingIntent.getActivity(
            context,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // ── Notificaciones específicas ───────────────────────────────────────────

    fun showNearbyRequestNotification(
        requestId: String,
        locationName: String,
        rewardNears: Int,
        rewardPen: Double?,
        remainingMinutes: Int,
        description: String
    ) {
        val pendingIntent = createPendingIntent(requestId = requestId, navigateTo = "request_detail")
        // Collapsed text reads like "Plaza • 5 Nears • 12 min", and the expanded view shows the
        // full description under the location name.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_REQUESTS)
            .setSmallIcon(R.drawable.ic_stat_near)
            .setColor(ContextCompat.getColor(context, R.color.near_brand))
            .setContentTitle("Nueva Request cerca de ti")
            .setContentText("$locationName • ${importe(rewardNears, rewardPen)} • $remainingMinutes min")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(description)
                    .setBigContentTitle(locationName)
                    .setSummaryText("${importe(rewardNears, rewardPen)} • $remainingMinutes min")
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 250, 250, 250))
            .build()

        // The bare hash of the request id identifies this stage, so a repeated alert for the same
        // request replaces the earlier one.
        safeNotify(requestId.hashCode(), notification)
    }

    fun showRequestAcceptedNotification(
        requestId: String,
        responderName: String,
        locationName: String
    ) {
        val pendingIntent = createPendingIntent(requestId = requestId, navigateTo = "request_detail")
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_CONTENT)
            .setSmallIcon(R.drawable.ic_stat_near)
            .setColor(ContextCompat.getColor(context, R.color.near_brand))
            .setContentTitle("Request aceptada")
            .setContentText("$responderName aceptó tu request en $locationName")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("$responderName ha aceptado tu solicitud en $locationName. Pronto recibirás el contenido.")
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 300, 200, 300))
            .build()

        // The +1 offset keeps the acceptance separate from the nearby alert for the same request.
        safeNotify(requestId.hashCode() + 1, notification)
    }

    fun showContentDeliveredNotification(
        requestId: String,
        responderName: String,
        locationName: String
    ) {
        // Tapping opens the request detail, where the text asks the requester to confirm delivery.
        val pendingIntent = createPendingIntent(requestId = requestId, navigateTo = "request_detail")
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_CONTENT)
            .setSmallIcon(R.drawable.ic_stat_near)
            .setColor(ContextCompat.getColor(context, R.color.near_brand))
            .setContentTitle("Contenido recibido")
            .setContentText("$responderName envió el contenido de tu request")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("$responderName ha enviado el contenido que solicitaste en $locationName. Revisa y confirma la entrega para liberar el pago.")
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 500, 250, 500))
            .build()

        // The +2 offset gives the delivered stage its own slot next to the nearby and accepted
        // notifications.
        safeNotify(requestId.hashCode() + 2, notification)
    }

    fun showDeliveryConfirmedNotification(
        requestId: String,
        earnedNears: Int,
        earnedPen: Double?
    ) {
        // Only a wallet route is sent, so the tap carries no requestId.
        val pendingIntent = createPendingIntent(navigateTo = "wallet")
        // A soles amount selects the 48-hour retention text, and its absence selects the
        // Nears-added text. For example, earnedPen = null and earnedNears = 30 gives "Se añadieron
        // 30 Nears".
        val enSoles = earnedPen != null
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_CONTENT)
            .setSmallIcon(R.drawable.ic_stat_near)
            .setColor(ContextCompat.getColor(context, R.color.near_brand))
            .setContentTitle("Pago recibido")
            .setContentText("Has ganado ${importe(earnedNears, earnedPen)} por tu entrega")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(
                        if (enSoles) "El solicitante confirmó la entrega. Tu ganancia queda en retención 48 horas."
                        else "El solicitante confirmó la entrega. Se añadieron $earnedNears Nears a tu wallet."
                    )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 300, 150, 300, 150, 300))
            .build()

        // The +3 offset completes the per-request ids: hash, +1, +2 and +3 for the four stages.
        safeNotify(requestId.hashCode() + 3, notification)
    }

    fun showNewMessageNotification(
        conversationId: String,
        senderName: String,
        messagePreview: String
    ) {
        val pendingIntent = createPendingIntent(conversationId = conversationId, navigateTo = "chat")
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_MESSAGES)
            .setSmallIcon(R.drawable.ic_stat_near)
            .setColor(ContextCompat.getColor(context, R.color.near_brand))
            .setContentTitle(senderName)
            .setContentText(messagePreview)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messagePreview))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 200))
            .build()

        // Keyed by conversation, so each new message replaces that conversation's previous one and
        // only the latest preview stays visible.
        safeNotify(conversationId.hashCode(), notification)
    }

    fun showGenericNotification(title: String, body: String) {
        // No extras are passed, so a tap just opens MainActivity.
        val pendingIntent = createPendingIntent()
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_GENERAL)
            .setSmallIcon(R.drawable.ic_stat_near)
            .setColor(ContextCompat.getColor(context, R.color.near_brand))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // A clock-based id makes each generic notification stack instead of replacing the last
        // one, unless two arrive in the same millisecond.
        safeNotify(System.currentTimeMillis().toInt(), notification)
    }

    // ── Helper ───────────────────────────────────────────────────────────────

    private fun safeNotify(id: Int, notification: Notification) {
        // Posting throws SecurityException when notification permission is not granted. Only that
        // exception is swallowed, and the notification is dropped.
        try {
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (e: SecurityException) {
            // Sin permiso para notificar: se omite la notificación
        }
    }
}
