package com.priletec.app.presentation.screens.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.priletec.app.AppTest
import com.priletec.app.MainActivity
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.dto.auth.LoginRequest
import com.priletec.stubs.Rating
import com.priletec.stubs.Req
import com.priletec.stubs.User
import com.priletec.app.data.local.preferences.TokenManager
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Profile and settings (issue 12), on MainActivity against the backend replacement. */
class ProfileScreensTest : AppTest() {
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks the button with this text, scrolling the profile's list to it when it is not composed yet. */
    private fun click(text: String) {
        val button = hasText(text) and hasClickAction()
        if (compose.onAllNodes(button).fetchSemanticsNodes().isEmpty()) {
            compose.onNode(hasScrollAction()).performScrollToNode(button)
        }
        compose.onNode(button).performClick()
    }

    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).run { performTextClearance(); performTextInput(text) }

    /** Launches the app with the stored session and opens Profile from the bottom bar. */
    private fun openProfile(name: String): ActivityScenario<MainActivity> = launch().also {
        compose.onNodeWithContentDescription("Perfil").performClick()
        waitFor(name)
    }

    @Test
    fun showsTheUserBalanceReviewsAndStats() {
        val auth = storedSession(name = "Ana Prueba")
        val me = backend.backend.users.getValue(auth.user.id)
        me.nears = 120
        val other = User("otro", false, null, "otro@near.test", "Otro", null).also { backend.backend.users[it.id] = it }
        backend.backend.ratings += Rating(other, me, 4.0, "Muy puntual", false)
        backend.backend.requests["r1"] = Req("r1", me, -12.0, -77.0, "Lima", null, 500, "Foto", "PHOTO", 30,
            "NORMAL", 10, null, null, false, false).apply { status = "COMPLETED"; responder = other }

        openProfile("Ana Prueba")
        waitFor("Saldo: 120 Nears")
        waitFor("Completados como creador: 1")
        waitFor("Muy puntual")
    }

    @Test
    fun savesANewNameAndPhotoThatAreShownAfterARestart() {
        val auth = storedSession(name = "Ana Prueba")
        val scenario = openProfile("Ana Prueba")
        click("Editar perfil")
        type("Nombre completo", "Ana María")
        click("Cambiar foto")
        val photo = File(context.cacheDir, "yo.png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        scenario.onActivity {
            val shadow = shadowOf(it)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        click("Guardar")
        waitFor("Perfil actualizado correctamente")
        scenario.close()

        openProfile("Ana María")
        compose.onNodeWithContentDescription("Foto de perfil").assertExists()
        assertTrue(backend.backend.users.getValue(auth.user.id).photo!!.startsWith(backend.uploadUrl))
    }

    @Test
    fun refusesAWrongCurrentPasswordAndAcceptsTheRightOne() {
        val auth = storedSession(password = "secreto123")
        openProfile("Ana Prueba")
        click("Cambiar contraseña")
        type("Contraseña actual", "equivocada")
        type("Nueva contraseña", "nueva12345")
        click("Cambiar")
        waitFor("La contraseña actual es incorrecta")
        type("Contraseña actual", "secreto123")
        click("Cambiar")
        waitFor("Contraseña actualizada correctamente")

        val login = runBlocking {
            Retrofit.Builder().baseUrl(backend.apiUrl).addConverterFactory(GsonConverterFactory.create()).build()
                .create(AuthApi::class.java).login(LoginRequest(auth.user.email!!, "nueva12345"))
        }
        assertEquals(true, login.success)
    }

    @Test
    fun theSettingsSwitchKeepsItsValueAcrossARestart() {
        storedSession()
        val scenario = openProfile("Ana Prueba")
        click("Configuración")
        // The switch shows on until the stored value (off) is read.
        compose.waitUntil(10_000) { runCatching { compose.onNode(isToggleable()).assertIsOff() }.isSuccess }
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(10_000) { runBlocking { TokenManager(context).permanentLocation.first() } }
        scenario.close()

        openProfile("Ana Prueba")
        click("Configuración")
        compose.onNode(isToggleable()).assertIsOn()
    }
}
