/*
 * Drives the sign-up, sign-in, logout and Google sign-in flows through MainActivity's Compose UI,
 * finding fields and buttons by their visible Spanish text. Results are checked both on screen and
 * in the test backend's users. Each test launches the activity through AppTest and waits for text
 * or for the bottom bar, never for fixed delays.
 */
package com.priletec.app.presentation.screens.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.priletec.app.AppTest
import com.priletec.app.data.local.preferences.TokenManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.UUID

/** Login and registration (issue 6), logout (issue 12) and Google sign-in (issue 19), on MainActivity against the backend replacement. */
class AuthScreensTest : AppTest() {
    /**
     * Matching text together with a set-text action picks the input field that shows that label
     * rather than a plain label, and scrolling first reaches fields below the fold.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextInput(text)

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    private fun waitFor(text: String) = waitForText(text, timeoutMillis = 10_000)

    /** Home is the start of the bottom bar, whose items are named by their content descriptions. */
    private fun onHome() = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription("Perfil").fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun registersLogsOutAndLogsInAgainAfterRestart() {
        // A random six-character suffix makes the address new on every run, so registration never
        // hits an existing account.
        val email = "rosa${UUID.randomUUID().toString().take(6)}@near.test"
        var scenario = launch()
        click("¿No tienes cuenta? Regístrate")
        type("Nombre completo", "Rosa Quispe")
        type("Correo electrónico", email)
        type("Teléfono (opcional)", "987654321")
        type("Contraseña", "secreto123")
        type("Confirmar contraseña", "secreto123")
        click("Registrarme")
        onHome()
        compose.onAllNodesWithContentDescription("Perfil").onFirst().performClick()
        waitFor("Rosa Quispe")
        click("Cerrar sesión")
        waitFor("¿No tienes cuenta? Regístrate")

        // Closing and relaunching the scenario starts the app again, and the login below then
        // relies only on the email and password registered above.
        scenario.close()
        scenario = launch()
        type("Correo electrónico", email)
        type("Contraseña", "secreto123")
        click("Iniciar sesión")
        onHome()
        scenario.close()
    }

    @Test
    fun showsTheMessagesForEmptyEmailWrongPasswordAndMismatchedConfirmation() {
        val email = register(name = "Luis").user.email!!
        launch()
        // With both fields empty, the empty-email message is expected right after the click, so it
        // is checked with assertExists instead of a wait.
        click("Iniciar sesión")
        compose.onNodeWithText("Ingresa tu correo electrónico").assertExists()

        type("Correo electrónico", email)
        type("Contraseña", "equivocada")
        click("Iniciar sesión")
        waitFor("Correo o contraseña incorrectos")

        click("¿No tienes cuenta? Regístrate")
        type("Contraseña", "secreto123")
        type("Confirmar contraseña", "secreto321")
        click("Registrarme")
        compose.onNodeWithText("Las contraseñas no coinciden").assertExists()
    }

    @Test
    fun signsInWithGoogleTwiceAsTheSameUser() {
        val email = "g${UUID.randomUUID().toString().take(6)}@near.test"
        System.setProperty("near.signin.email", email) // the Firebase Auth stand-in's account
        launch()
        val ids = (1..2).map {
            click("Continuar con Google")
            onHome()
            compose.onAllNodesWithContentDescription("Perfil").onFirst().performClick()
            waitFor("Usuario Google")
            // The id that TokenManager stores after each sign-in is what the two rounds compare.
            val id = runBlocking { TokenManager(context).userId.first() }
            click("Cerrar sesión")
            waitFor("Continuar con Google")
            id
        }
        System.clearProperty("near.signin.email")
        assertEquals(ids[0], ids[1])
        // Besides the ids being equal, the backend must hold exactly one user with that email, so
        // the second Google sign-in reuses the account instead of creating another.
        assertEquals(listOf(ids[0]), backend.backend.users.values.filter { it.email == email }.map { it.id })
    }
}
