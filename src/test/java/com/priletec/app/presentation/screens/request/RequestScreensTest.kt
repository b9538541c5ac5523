package com.priletec.app.presentation.screens.request

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.isRoot
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.AppTest
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.api.UpdateLocationRequest
import com.priletec.app.data.remote.api.UserApi
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.domain.model.TrustMode
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Requests (issue 9) on MainActivity against the backend replacement: Ana asks for photos of a place, Beto answers.
 * The other side's steps go straight to the backend.
 */
class RequestScreensTest : AppTest() {
    private val plaza = LatLng(-12.0464, -77.0301)

    @Before
    fun device() {
        shadowOf(context as android.app.Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA
        )
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        moveTo(plaza)
        // Google's map never loads here, so nothing initializes CameraUpdateFactory as the Maps SDK does on a device.
        CameraUpdateFactory.zza(Proxy.newProxyInstance(
            ICameraUpdateFactoryDelegate::class.java.classLoader, arrayOf(ICameraUpdateFactoryDelegate::class.java)
        ) { _, m, a -> if (m.name == "asBinder") null else ObjectWrapper.wrap<Any>(a?.toList() ?: emptyList<Any>()) } as ICameraUpdateFactoryDelegate)
    }

    private fun moveTo(p: LatLng) = shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = p.latitude; longitude = p.longitude
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
    )

    private fun waitFor(text: String, substring: Boolean = false, ms: Long = 15_000) = try {
        compose.waitUntil(ms) { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("no '$text' on screen:\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 60), e)
    }

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** Picks [text] in the open picker dialog's list (the last scrollable list on screen). */
    private fun pick(text: String) = try {
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text))
        compose.onNode(hasText(text) and hasClickAction()).performClick()
    } catch (e: Throwable) {
        throw AssertionError("no '$text' to pick:\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 60), e)
    }

    /** Launches the app as [user] and opens the Request tab. */
    private fun openRequests(user: AuthResponseDto) {
        runBlocking {
            com.priletec.app.data.local.preferences.TokenManager(context).apply {
                saveTokens(user.accessToken, user.refreshToken); saveUserInfo(user.user.id, false)
            }
        }
        launch()
        compose.waitUntil(15_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Request")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Request").performClick()
        waitFor("Crear Request")
    }

    @Test
    fun withEnoughNearsTheRequestIsConfiguredSeesItsCoverageAndIsPublished() {
        val beto = register("Beto")
        runBlocking { api(UserApi::class.java, beto.accessToken).updateLocation(UpdateLocationRequest(-12.0465, -77.0302)) }
        val ana = register("Ana")
        backend.backend.users[ana.user.id]!!.nears = 100
        openRequests(ana)
        waitFor("Lat: ", substring = true)

        click("Duración")
        pick("2 h")
        click("Alcance")
        pick("300 m")
        waitFor("1 persona puede aceptarla ahora")
        click("Valor")
        pick("40 Nears")
        click("Confianza: Todos")
        click("Confianza")
        compose.onNode(hasSetTextAction() and hasText("Describe tu request...")).performTextInput("Foto de la fachada de la catedral")
        click("Publicar")
        waitFor("¡Request Publicada!")

        val created = runBlocking { api(RequestApi::class.java, ana.accessToken).getMyCreatedRequests().data!!.content.single() }
        assertEquals(120, created.maxDurationMinutes)
        assertEquals(300, created.radiusMeters)
        assertEquals(40, created.rewardNears)
        assertEquals(TrustMode.TRUST.name, created.trustMode)
        assertEquals(60, backend.backend.users[ana.user.id]!!.withdrawable)
    }
}
