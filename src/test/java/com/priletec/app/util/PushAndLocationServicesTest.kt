package com.priletec.app.util

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** FCMService and LocationForegroundService as the app's Hilt graph builds them, against the in-process backend. */
@RunWith(RobolectricTestRunner::class)
class PushAndLocationServicesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val http = OkHttpClient()
    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        backend = StubBackend.start()
        backend.applySettings()
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun eachPushTypeShowsItsNotificationOpeningTheRightScreen() {
        val fcm = Robolectric.buildService(FCMService::class.java).create().get()
        runBlocking { fcm.tokenManager.saveTokens("a", "r"); fcm.tokenManager.saveUserInfo("u1", false) }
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
            app.getSystemService(NotificationManager::class.java).cancelAll()
            fcm.onMessageReceived(message(data + ("recipientId" to "U1")))
            val shown = notifications.single()
            assertEquals(expected.first, shown.extras.getString(Notification.EXTRA_TITLE))
            assertEquals(expected.second, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            val opens = shadowOf(shown.contentIntent).savedIntent
            assertEquals(expected.third, opens.getStringExtra("navigateTo"))
            if (expected.third == "request_detail") assertEquals("r1", opens.getStringExtra("requestId"))
            if (expected.third == "chat") assertEquals("c1", opens.getStringExtra("conversationId"))
        }
    }

    @Test
    fun pushesWithoutSessionForAnotherUserOrForTheOpenChatShowNothing() {
        val fcm = Robolectric.buildService(FCMService::class.java).create().get()
        runBlocking { fcm.tokenManager.clearTokens() }
        fcm.onMessageReceived(message(mapOf("type" to "PROMO", "title" to "Aviso", "recipientId" to "u1")))
        runBlocking { fcm.tokenManager.saveTokens("a", "r"); fcm.tokenManager.saveUserInfo("u1", false) }
        fcm.onMessageReceived(message(mapOf("type" to "REQUEST_ACCEPTED", "requestId" to "r1", "recipientId" to "u2")))
        ChatEnPantalla.entrar("c1")
        try {
            fcm.onMessageReceived(message(mapOf("type" to "NEW_MESSAGE", "conversationId" to "c1", "recipientId" to "u1")))
        } finally {
            ChatEnPantalla.salir("c1")
        }
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aNewTokenReachesTheBackendForALoggedInUser() {
        val fcm = Robolectric.buildService(FCMService::class.java).create().get()
        val userId = login(fcm.tokenManager).second
        fcm.onNewToken("token-nuevo")
        waitUntil { "token-nuevo" in backend.fcmTokensOf(userId) }
    }

    @Test
    fun permanentLocationSendsTheDeviceLocationAndTurningItOffStopsTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -12.1211; longitude = -77.0297
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val tokenManager = TokenManager(app)
        val accessToken = login(tokenManager).first
        runBlocking { tokenManager.setPermanentLocation(true) }
        val service = Robolectric.buildService(LocationForegroundService::class.java).create().get()

        waitUntil { get("users/location", accessToken)?.contains("-12.1211") == true }
        runBlocking { service.tokenManager.setPermanentLocation(false) }
        waitUntil { shadowOf(service).isStoppedBySelf }
    }

    private fun message(data: Map<String, String>) = RemoteMessage.Builder("near@fcm.googleapis.com").setData(data).build()

    /** Anonymous login on the backend replacement, stored as the app stores it; returns (access token, user id). */
    private fun login(tokenManager: TokenManager): Pair<String, String> {
        val body = """{"platform":"ANDROID","existingCode":null}""".toRequestBody("application/json".toMediaType())
        val response = http.newCall(Request.Builder().url(backend.apiUrl + "auth/anonymous").post(body).build()).execute()
        val data = JsonParser.parseString(response.body!!.string()).asJsonObject["data"].asJsonObject
        val access = data["accessToken"].asString
        val userId = data["user"].asJsonObject["id"].asString
        runBlocking {
            tokenManager.saveTokens(access, data["refreshToken"].asString)
            tokenManager.saveUserInfo(userId, true)
        }
        return access to userId
    }

    private fun get(path: String, accessToken: String): String? =
        http.newCall(Request.Builder().url(backend.apiUrl + path).header("Authorization", "Bearer $accessToken").build())
            .execute().use { if (it.isSuccessful) it.body!!.string() else null }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "no llegó a tiempo" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
