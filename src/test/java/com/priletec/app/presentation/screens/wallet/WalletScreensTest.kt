/*
 * Runs the wallet, recharge, withdrawal, saved-card and earnings screens inside MainActivity
 * against the test backend. Each test stores a session and seeds the backend's user record
 * (balance, cards, payments mode) before launch. It then navigates by tab description and button
 * text, and checks both the on-screen messages and the backend record. External payment pages are
 * never completed: the tests collect the ACTION_VIEW intents the app starts. Card entry is driven
 * by calling the WebView's JavaScript bridge directly, with the WebView located by webView.
 */
package com.priletec.app.presentation.screens.wallet

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.priletec.app.AppTest
import com.priletec.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Wallet, recharge, withdraw, cards and earnings (issue 11), on MainActivity against the backend replacement. */
class WalletScreensTest : AppTest() {
    /**
     * performTextReplacement overwrites the field, so a second call on the same label turns 200
     * into 300 instead of appending.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    /**
     * The scroll is attempted and its failure ignored, which covers buttons that sit outside any
     * scrollable container.
     */
    private fun click(text: String) =
        compose.onNode(hasText(text) and hasClickAction()).apply { runCatching { performScrollTo() } }.performClick()

    private fun openTab(name: String) {
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(name).fetchSemanticsNodes().isNotEmpty() }
        // onLast picks the last node when more than one carries the description.
        compose.onAllNodesWithContentDescription(name).onLast().performClick()
    }

    @Test
    fun withdrawalUnderTheMinimumIsRefusedAndAValidOneShowsInTheWallet() {
        val auth = storedSession()
        backend.backend.users[auth.user.id]!!.nears = 500 // as a completed recharge would leave it
        launch()
        openTab("Wallet")
        waitForText("500 Nears", substring = true)
        click("Retirar")
        waitForText("Disponible: 500 Nears")
        type("Nears a retirar", "200")
        type("Número de Yape", "987654321")
        type("Titular de Yape", "Ana Prueba")
        click("Solicitar retiro")
        // 200 is below the 300 minimum, so the withdrawal is refused and only the amount is
        // retyped for the retry.
        waitForText("El mínimo para retirar es 300 Nears")
        type("Nears a retirar", "300")
        click("Solicitar retiro")
        waitForText("Solicitud de retiro enviada")
        click("Volver a la billetera")
        // Of the 500 Nears, 300 are now held for the withdrawal, which leaves 200 withdrawable and
        // a -300 movement.
        waitForText("Disponible para retirar: 200 Nears")
        waitForText("-300 Nears")
        // The backend keeps the 300 as frozen rather than removing them from the user.
        assertEquals(300, backend.backend.users[auth.user.id]!!.frozen)
    }

    @Test
    fun rechargeOfACustomAmountAndOfAPackageReachesCheckoutAndStaysUnpaid() {
        storedSession()
        val scenario = launch()
        openTab("Wallet")
        click("Recargar")
        type("Otro monto (S/)", "4")
        click("Pagar con Mercado Pago")
        // S/ 4 is under the S/ 5.00 minimum, so no checkout is expected at this point.
        waitForText("El monto mínimo es S/ 5.00")

        // Collects every ACTION_VIEW intent drained from the activity's started list. checkout()
        // waits until one exists and removes the oldest, so the two checkouts are read in order.
        val started = mutableListOf<Intent>()
        fun checkout(): Intent {
            compose.waitUntil(10_000) {
                scenario.onActivity { a ->
                    generateSequence { shadowOf(a).nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }.forEach(started::add)
                }
                started.isNotEmpty()
            }
            return started.removeAt(0)
        }
        type("Otro monto (S/)", "12.5")
        // The screen is expected to show S/ 12.5 as 110 Nears, and the S/ 20 package below as 182.
        waitForText(" 110 Nears")
        click("Pagar con Mercado Pago")
        assertTrue(checkout().data.toString().startsWith("${backend.baseUrl}/checkout/"))
        click("S/ 20")
        waitForText(" 182 Nears")
        click("Pagar con Mercado Pago")
        // The package payment also opens a view intent. Only its action is checked.
        assertEquals(Intent.ACTION_VIEW, checkout().action)

        // The checkout sends the user back by the deep link; the payment is still unpaid.
        scenario.onActivity { a ->
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
                .invoke(a, Intent(Intent.ACTION_VIEW, Uri.parse("near://payment/pending")))
        }
        // A pending result shows the verification dialog. After it, the wallet still has no
        // movements and a 0 balance, since nothing was paid.
        waitForText("Pago en verificación")
        click("Entendido")
        waitForText("Aún no tienes movimientos")
        waitForText(" 0 Nears")
    }

    @Test
    fun cardsListDeleteAndRefuseToAddAnUnpaidCard() {
        backend.setPaymentsMode("DIRECT")
        val auth = storedSession()
        // The card is added to the backend's list before launch. The screen must show the brand
        // with the last four digits, and the expiry as 08/2030.
        backend.backend.users[auth.user.id]!!.cards += mapOf(
            "id" to "c1", "lastFourDigits" to "4242", "brand" to "visa", "expirationMonth" to 8, "expirationYear" to 2030)
        launch()
        openTab("Perfil")
        click("Mis tarjetas")
        waitForText("Visa  ••••4242")
        waitForText("Vence 08/2030")
        // The delete control is the clickable node next to the card's label. Using it must empty
        // the backend's card list.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Visa  ••••4242"))).performClick()
        waitForText("No tienes tarjetas guardadas")
        assertTrue(backend.backend.users[auth.user.id]!!.cards.isEmpty())
        click("Agregar tarjeta")
        // "Continuar" waits for the payments config (its public key): the user taps again until the form opens.
        // The card form hands the token to its bridge; the card processor is billing: the card is refused.
        compose.waitUntil(10_000) { webView() != null || runCatching { click("Continuar") }.let { false } }
        // The bridge object is registered on the WebView under this name. Reflection reaches its
        // method because its class is not referenced here.
        val puente = shadowOf(webView()).getJavascriptInterface("PuenteTarjeta")
        // Passes a test token as if the card form had produced one.
        puente.javaClass.getMethod("onCardToken", String::class.java).invoke(puente, "tok_prueba")
        waitForText("No se pudo validar la tarjeta")
        waitForText("No tienes tarjetas guardadas")
    }

    @Test
    fun earningsShowTheSummarySaveAnAccountAndRefuseAPayoutWithNothingAvailable() {
        backend.setPaymentsMode("DIRECT")
        storedSession()
        launch()
        openTab("Perfil")
        click("Mis ganancias")
        // A fresh account shows S/ 0.00 in earnings.
        waitForText("S/ 0.00")
        click("Cuenta de cobro")
        type("Número Yape", "987654321")
        type("Titular", "Ana Prueba")
        click("Guardar cuenta")
        waitForText("Cobras en Yape 987654321 · Ana Prueba")
        click("Retirar a mi cuenta")
        // With nothing earned, the payout is under the S/ 20.00 minimum and is refused.
        waitForText("El mínimo para retirar es S/ 20.00")
    }

    /**
     * Searches every root view that WindowManagerGlobal holds, not only the activity's, so a
     * WebView in a separate window is found too. Returns null while none exists.
     */
    private fun webView(): WebView? {
        val wm = WindowManagerGlobal.getInstance()
        // Searches depth-first. A view is returned if it is a WebView; otherwise each child of a
        // ViewGroup is searched in order, and other views give null.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g ->
            (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) }
        }
        return wm.viewRootNames.firstNotNullOfOrNull { find(wm.getRootView(it)) }
    }
}
