/*
 * Runs the profile and settings screens inside MainActivity against the test backend, with a
 * session stored before launch. Each test seeds state through the backend's user records or its
 * APIs and opens Profile from the bottom bar with openProfile. It drives the UI with the click and
 * type helpers, then checks both the screen text and the backend. Persistence is checked by
 * closing the scenario and calling openProfile again, which waits for the expected name before
 * going on.
 */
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
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.priletec.app.AppTest
import com.priletec.app.MainActivity
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.dto.auth.LoginRequest
import com.priletec.app.data.remote.dto.request.AcceptRequestRequest
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import com.priletec.app.data.remote.dto.request.DeliverContentRequest
import com.priletec.app.data.remote.dto.request.MediaItemRequest
import com.priletec.app.data.remote.dto.request.RateRequest
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Profile and settings (issue 12), on MainActivity against the backend replacement. */
class ProfileScreensTest : AppTest() {
    /**
     * Matches by substring with a 10 s limit, so a text only has to appear inside a node's text.
     */
    private fun waitFor(text: String) = waitForText(text, substring = true, timeoutMillis = 10_000)

    /** Clicks the button with this text, scrolling the profile's list to it first (dialogs don't scroll). */
    private fun click(text: String) {
        // Requiring a click action as well as the text skips plain labels that happen to show the
        // same words.
        val button = hasText(text) and hasClickAction()
        // When no matching node is in the semantics tree yet, as in a list not scrolled that far,
        // the first scrollable node is scrolled until the button exists. A button already present,
        // such as one in a dialog, skips this step.
        if (compose.onAllNodes(button).fetchSemanticsNodes().isEmpty()) {
            compose.onNode(hasScrollAction()).performScrollToNode(button)
        }
        // performScrollTo fails for nodes with no scrollable parent, such as dialog buttons.
        // runCatching lets the click go ahead in that case.
        compose.onNode(button).apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Clearing first replaces any prefilled value, such as the current name, instead of appending
     * to it.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).run { performTextClearance(); performTextInput(text) }

    /** Launches the app with the stored session and opens Profile from the bottom bar. */
    private fun openProfile(name: String): ActivityScenario<MainActivity> = launch().also {
        // The start screen follows the stored session, read off the main thread.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Perfil").fetchSemanticsNodes().isNotEmpty() }
        // onFirst picks one node when several carry the Perfil description.
        compose.onAllNodesWithContentDescription("Perfil").onFirst().performClick()
        // The user's name appearing shows that the profile has loaded the stored session's user.
        waitFor(name)
    }

    @Test
    fun showsTheUserBalanceReviewsAndStats() {
        val auth = storedSession(name = "Ana Prueba")
        // Sets the balance on the backend's user record. The screen is then expected to read
        // Saldo: 120 Nears.
        backend.backend.users.getValue(auth.user.id).nears = 120
        // A request of hers completed by another user, who rates her.
        val other = register(name = "Otro")
        val mine = api(RequestApi::class.java, auth.accessToken)
        val theirs = api(RequestApi::class.java, other.accessToken)
        // Runs a request's whole lifecycle through the API: create with a zero reward, accept and
        // deliver as the other user, and confirm as the owner. The other user then rates the
        // requester 4.0 with a comment, giving one completed request as creator and one review.
        runBlocking {
            val id = mine.createRequest(CreateRequestRequest(-12.05, -77.04, "Lima", description = "Foto", rewardNears = 0)).data!!.id
            theirs.acceptRequest(id, AcceptRequestRequest(-12.05, -77.04))
            theirs.deliverContent(id, DeliverContentRequest(listOf(MediaItemRequest("PHOTO", "http://x/p.jpg", "http://x/p.jpg"))))
            mine.confirmDelivery(id)
            theirs.rateRequester(id, RateRequest(4.0, "Muy puntual"))
        }

        openProfile("Ana Prueba")
        waitFor("Saldo: 120 Nears")
        waitFor("Completados como creador: 1")
        // The reviews load on their own.
        compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("Muy puntual")) }.isSuccess }
    }

    @Test
    fun savesANewNameAndPhotoThatAreShownAfterARestart() {
        val auth = storedSession(name = "Ana Prueba")
        val scenario = openProfile("Ana Prueba")
        click("Editar perfil")
        type("Nombre completo", "Ana María")
        click("Cambiar foto")
        // An 8x8 RGB PNG written with ImageIO serves as the picked image.
        val photo = File(context.cacheDir, "yo.png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        scenario.onActivity {
            val shadow = shadowOf(it)
            // Answers the picker intent the screen started with RESULT_OK and the file's Uri, as a
            // gallery app would.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        click("Guardar")
        waitFor("Perfil actualizado correctamente")
        // Closing and relaunching shows that the new name comes back from storage or the backend,
        // not from the old screen's state.
        scenario.close()

        openProfile("Ana María")
        compose.onNodeWithContentDescription("Foto de perfil").assertExists()
        // The stored photo must start with the backend's upload URL, so the picked file was
        // uploaded rather than kept as a local Uri.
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
        // Only the current password is retyped. The new password typed earlier is expected to stay
        // in its field.
        type("Contraseña actual", "secreto123")
        click("Cambiar")
        waitFor("Contraseña actualizada correctamente")

        // A login with the new password through the API proves the change reached the backend.
        val login = runBlocking { api(AuthApi::class.java).login(LoginRequest(auth.user.email!!, "nueva12345")) }
        assertEquals(true, login.success)
    }

    @Test
    fun theSettingsSwitchKeepsItsValueAcrossARestart() {
        storedSession()
        val scenario = openProfile("Ana Prueba")
        click("Configuración")
        // Permanent location is on until the user turns it off.
        compose.onNode(isToggleable()).assertIsOn().performClick()
        // The switch shows the stored value, so once it is off the choice is saved.
        compose.waitUntil(10_000) { runCatching { compose.onNode(isToggleable()).assertIsOff() }.isSuccess }
        scenario.close()

        openProfile("Ana Prueba")
        click("Configuración")
        // After the restart the switch must still read off, which holds only if turning it off was
        // stored.
        compose.waitUntil(10_000) { runCatching { compose.onNode(isToggleable()).assertIsOff() }.isSuccess }
    }
}
