/*
 * Builds FCMService and LocationForegroundService with Robolectric and checks what they leave
 * behind. For pushes, that is the notifications posted to the shadowed NotificationManager, each
 * with its title, its text and the extras of the Intent it opens. For the other cases, it is the
 * in-memory backend's user record, reached through backend.backend, or the service having stopped
 * itself. Pushes are RemoteMessage data maps passed straight to onMessageReceived, with a saved
 * session set up first through the service's tokenManager. Effects that arrive later are awaited
 * with idleUntil. A last test launches MainActivity with a payment deep link and reads its
 * paymentResultStore.
 */
package com.priletec.app.util

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.priletec.app.AppTest
import com.priletec.app.MainActivity
import com.priletec.app.data.local.preferences.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** FCMService and LocationForegroundService as the app's Hilt graph builds them, against the backend replacement. */
class PushAndLocationServicesTest : AppTest() {
    /**
     * A getter, so each use asks the context again; getSystemService returns a nullable value,
     * hence the !!.
     */
    private val notificationManager get() = context.getSystemService(NotificationManager::class.java)!!
    /**
     * The shadow's list of notifications posted so far; cancelAll in the loop below empties it, so
     * each case sees only its own.
     */
    private val notifications get() = shadowOf(notificationManager).allNotifications

    @Test
    fun eachPushTypeShowsItsNotificationOpeningTheRightScreen() {
        val fcm = Robolectric.buildService(FCMService::class.java).create().get()
        // Stores a session for user "u1"; the pushes below carry recipientId "U1", and the
        // assertions require them to be shown all the same.
        runBlocking { fcm.tokenManager.saveTokens("a", "r"); fcm.tokenManager.saveUserInfo("u1", false) }
        // Each case pairs a data map with its expected title, its text and the navigateTo extra of
        // the opened Intent, where null means the extra is absent.
        val cases = listOf(
            mapOf("type" to "NEARBY_REQUEST", "requestId" to "r1", "locationName" to "Miraflores", "rewardNears" to "20")
                to Triple("Nueva Request cerca de ti", "Miraflores • 20 Nears • 0 min", "request_detail"),
            mapOf("type" to "REQUEST_ACCEPTED", "requestId" to "r1", "responderName" to "Ana", "locationName" to "Barranco")
                to Triple("Request aceptada", "Ana aceptó tu request en Barranco", "request_detail"),
            mapOf("type" to "CONTENT_DELIVERED", "requestId" to "r1", "responderName" to "Ana")
                to Triple("Contenido recibido", "Ana envió el contenido de tu request", "request_detail"),
            mapOf("type" to "DELIVERY_REJECTED", "reason" to "borrosa")
                to Triple("Entrega rechazada", "El solicitante rechazó tu entrega: borrosa", null),
            mapOf("type" to "DELIVERY_CONFIRMED", "requestId" to "r1", "earnedNears" to "15")
                to Triple("Pago recibido", "Has ganado 15 Nears por tu entrega", "wallet"),
            mapOf("type" to "NEW_MESSAGE", "conversationId" to "c1", "senderName" to "Ana", "messagePreview" to "Hola")
                to Triple("Ana", "Hola", "chat"),
            mapOf("type" to "PROMO", "title" to "Aviso", "body" to "Texto")
                to Triple("Aviso", "Texto", null)
        )
        for ((data, expected) in cases) {
            Thread.sleep(2) // each notification's intent is keyed by the time (ms): no two pushes in the same one
            notificationManager.cancelAll()
            fcm.onMessageReceived(message(data + ("recipientId" to "U1")))
            // single() fails when the push showed nothing or more than one notification.
            val shown = notifications.single()
            assertEquals(expected.first, shown.extras.getString(Notification.EXTRA_TITLE))
            assertEquals(expected.second, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            // The shadow of the content PendingIntent returns the Intent it was built from, so its
            // extras can be checked.
            val opens = shadowOf(shown.contentIntent).savedIntent
            assertEquals(expected.third, opens.getStringExtra("navigateTo"))
            // Only these two targets carry an id extra; the others check navigateTo alone.
            if (expected.third == "request_detail") assertEquals("r1", opens.getStringExtra("requestId"))
            if (expected.third == "chat") assertEquals("c1", opens.getStringExtra("conversationId"))
        }
    }

    @Test
    fun pushesWithoutSessionForAnotherUserOrForTheOpenChatShowNothing() {
        val fcm = Robolectric.buildService(FCMService::class.java).create().get()
        // Sent before any session is saved, so this first push has no logged-in user.
        fcm.onMessageReceived(message(mapOf("type" to "PROMO", "title" to "Aviso", "recipientId" to "u1")))
        runBlocking { fcm.tokenManager.saveTokens("a", "r"); fcm.tokenManager.saveUserInfo("u1", false) }
        // Addressed to "u2" while the stored session belongs to "u1".
        fcm.onMessageReceived(message(mapOf("type" to "REQUEST_ACCEPTED", "requestId" to "r1", "recipientId" to "u2")))
        ChatEnPantalla.entrar("c1")
        // The finally calls salir even when onMessageReceived throws, so the state set by entrar
        // does not carry into later tests.
        try {
            fcm.onMessageReceived(message(mapOf("type" to "NEW_MESSAGE", "conversationId" to "c1", "recipientId" to "u1")))
        } finally {
            ChatEnPantalla.salir("c1")
        }
        // One assertion covers all three pushes: a notification from any of them fails it.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aNewTokenReachesTheBackendForALoggedInUser() {
        val userId = storedSession().user.id
        Robolectric.buildService(FCMService::class.java).create().get().onNewToken("token-nuevo")
        // The stub backend adds a token on POST users/fcm-token, so the test waits until that
        // user's fcmTokens contains the new one.
        idleUntil("the token") { "token-nuevo" in backend.backend.users[userId]!!.fcmTokens }
    }

    @Test
    fun permanentLocationSendsTheDeviceLocationAndTurningItOffStopsTheService() {
        // Sets the device location that the service is expected to send.
        locateAt(-12.1211, -77.0297)
        val user = backend.backend.users[storedSession().user.id]!!
        // Turned on before the service is created, so its onCreate already sees the setting.
        runBlocking { TokenManager(context).setPermanentLocation(true) }

        val service = Robolectric.buildService(LocationForegroundService::class.java).create().get()
        // Exact double comparison works because the stub backend stores the latitude and longitude
        // it receives on PUT users/location unchanged.
        idleUntil("the location") { user.lat == -12.1211 && user.lng == -77.0297 }
        runBlocking { TokenManager(context).setPermanentLocation(false) }
        // Turning the setting off must make the service call stopSelf, which the shadow records as
        // isStoppedBySelf.
        idleUntil("the service to stop") { shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun thePaymentDeepLinkLeavesItsResultInTheStore() {
        val deepLink = Intent(Intent.ACTION_VIEW, Uri.parse("near://payment/pending"), context, MainActivity::class.java)
        // The store must already hold "pending" by the time onActivity runs.
        launch(deepLink).onActivity { assertEquals("pending", it.paymentResultStore.result.value) }
    }

    private fun message(data: Map<String, String>) = RemoteMessage.Builder("near@fcm.googleapis.com").setData(data).build()
}
