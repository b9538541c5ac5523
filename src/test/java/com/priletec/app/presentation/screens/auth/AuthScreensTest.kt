package com.priletec.app.presentation.screens.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.priletec.app.AppTest
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import kotlinx.coroutines.runBlocking
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID

/** Login and registration (issue 6) and logout (issue 12), on MainActivity against the backend replacement. */
class AuthScreensTest : AppTest() {
    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performTextInput(text)

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Home is the start of the bottom bar, whose items are named by their content descriptions. */
    private fun onHome() = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription("Perfil").fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun registersLogsOutAndLogsInAgainAfterRestart() {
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
        compose.onNodeWithContentDescription("Perfil").performClick()
        waitFor("Rosa Quispe")
        click("Cerrar sesión")
        waitFor("¿No tienes cuenta? Regístrate")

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
        val email = "luis${UUID.randomUUID().toString().take(6)}@near.test"
        runBlocking {
            Retrofit.Builder().baseUrl(backend.apiUrl).addConverterFactory(GsonConverterFactory.create()).build()
                .create(AuthApi::class.java)
                .register(RegisterRequest(email, "secreto123", "Luis", null, "android", "test", "1.0.3"))
        }
        launch()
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
}
