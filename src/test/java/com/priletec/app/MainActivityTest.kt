/*
 * Drives MainActivity through AppTest against the backend replacement. It covers where a fresh or
 * signed-in user lands and that each bottom bar item opens its screen. It also checks that
 * notification extras open a chat or request, at launch and while running, and that with permanent
 * location off no service is started.
 */
package com.priletec.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.ChatApi
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.dto.request.AcceptRequestRequest
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {
    @Test
    fun aNewUserStartsOnLoginWithoutTheBottomBar() {
        launch()
        waitForText("¿No tienes cuenta? Regístrate")
        // The bottom bar is recognised by its Inicio item.
        compose.onNodeWithContentDescription("Inicio").assertDoesNotExist()
    }

    @Test
    fun aStoredSessionStartsOnHomeAndEachBottomItemOpensItsScreen() {
        storedSession()
        launch()
        waitForText("Todo")
        // Each pair is an item's content description and a text its screen shows; the last pair
        // returns to Inicio.
        listOf("Mensajes" to "Mensajes", "Request" to "Buscar", "Wallet" to "Billetera", "Perfil" to "Cerrar sesión", "Inicio" to "Todo")
            .forEach { (item, shown) ->
                compose.onNodeWithContentDescription(item).performClick()
                compose.waitForIdle()
                waitForText(shown)
            }
    }

    @Test
    fun aNotificationIntentOpensItsChatOnceLoggedIn() {
        // Ana only registers; Beto is the stored session the app starts with.
        val ana = register("Ana Prueba")
        val beto = storedSession("Beto Prueba")
        val conversationId = runBlocking {
            val request = api(RequestApi::class.java, ana.accessToken).createRequest(
                CreateRequestRequest(-12.1211, -77.0297, "Parque Kennedy", description = "Foto del parque", rewardNears = 0)
            ).data!!
            // The conversation is looked up only after Beto has accepted the request.
            api(RequestApi::class.java, beto.accessToken).acceptRequest(request.id, AcceptRequestRequest(-12.1211, -77.0297))
            api(ChatApi::class.java, beto.accessToken).getConversationByRequestId(request.id).data!!.id
        }
        launch(Intent(context, MainActivity::class.java).putExtra("navigateTo", "chat").putExtra("conversationId", conversationId))
        // Ana's name on screen marks the chat as opened.
        waitForText("Ana Prueba")
    }

    @Test
    fun aNotificationTappedWhileHomeIsOpenOpensItsRequest() {
        val ana = register("Ana Prueba")
        storedSession("Beto Prueba")
        val request = runBlocking {
            api(RequestApi::class.java, ana.accessToken).createRequest(
                CreateRequestRequest(-12.1211, -77.0297, "Parque Kennedy", description = "Foto del parque", rewardNears = 0)
            ).data!!
        }
        val scenario = launch()
        waitForText("Todo")
        val tap = Intent(context, MainActivity::class.java).putExtra("navigateTo", "request_detail").putExtra("requestId", request.id)
        // callActivityOnNewIntent delivers the tap to the running activity instead of launching a
        // new one.
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap) }
        waitForText("Solicitada por Ana Prueba")
    }

    @Test
    fun relaunchesWithPermanentLocationOffStartNoLocationService() {
        storedSession()
        // A separate TokenManager on the app's context writes the setting before any launch.
        runBlocking { TokenManager(context).setPermanentLocation(false) }
        // The login state and the stored setting arrive in either order: several relaunches, each signed in.
        repeat(10) { launch().close() }
        // peekNextStartedService stays null only if none of the relaunches started any service.
        assertNull(shadowOf(context as Application).peekNextStartedService())
    }
}
