/*
 * Exercises the chat screens end to end. Each test signs a user in, launches MainActivity, opens
 * the shared conversation from Messages and acts in the UI. The other participant acts straight on
 * the backend, through API clients or a raw STOMP socket. The @Before step builds the request, the
 * acceptance and the conversation that every test uses. openChat lets only one user's app run at a
 * time by waiting on the backend's list of socket sessions.
 */
package com.priletec.app.presentation.screens.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import com.priletec.app.AppTest
import com.priletec.app.MainActivity
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.ChatApi
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.chat.SendTextMessageRequest
import com.priletec.app.data.remote.dto.request.AcceptRequestRequest
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import com.priletec.app.data.remote.dto.request.DeliverContentRequest
import com.priletec.app.data.remote.dto.request.MediaItemRequest
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Chat and the messages list (issue 10) on MainActivity against the backend replacement: Ana created a request
 * (20 Nears), Beto accepted it, and both share its conversation. The other side's steps go straight to the backend.
 */
class ChatScreensTest : AppTest() {
    private lateinit var ana: AuthResponseDto
    private lateinit var beto: AuthResponseDto
    private lateinit var requestId: String
    private lateinit var conversationId: String
    /**
     * Looks the conversation up again on every read, so assertions see the backend's latest
     * messages; the !! fails the test if the id is unknown.
     */
    private val conversation get() = backend.backend.conversations[conversationId]!!

    @Before
    fun conversation() {
        ana = register("Ana")
        beto = register("Beto")
        // Ana's balance is set directly so that she can afford the 20-Near reward of the request
        // created below.
        backend.backend.users[ana.user.id]!!.nears = 20
        runBlocking {
            requestId = api(RequestApi::class.java, ana.accessToken).createRequest(
                CreateRequestRequest(-12.046, -77.043, "Plaza San Martín", description = "Foto de la plaza", rewardNears = 20)
            ).data!!.id
            // Beto's acceptance adds the conversation's first message, which is why the empty-send
            // test expects a count of one.
            api(RequestApi::class.java, beto.accessToken).acceptRequest(requestId, AcceptRequestRequest(-12.046, -77.043))
            conversationId = api(ChatApi::class.java, ana.accessToken).getConversationByRequestId(requestId).data!!.id
        }
    }

    private fun waitFor(text: String) = waitForText(text, timeoutMillis = 15_000)

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Launches the app as [user] (after closing [previous], once its socket is gone) and opens
     * the conversation from Messages; the chat is ready once its socket listens.
     */
    private fun openChat(user: AuthResponseDto, other: String, previous: ActivityScenario<MainActivity>? = null): ActivityScenario<MainActivity> {
        signIn(user)
        if (previous != null) {
            previous.close()
            compose.waitUntil(15_000) { sockets().none { it.user.id in setOf(ana.user.id, beto.user.id) - user.user.id } }
        }
        val scenario = launch()
        openMessages()
        waitFor(other)
        compose.onNode(hasClickAction() and hasText(other)).performClick()
        // The wait ends once a backend session of this user lists the conversation's read topic
        // among its subscriptions, which the tests take as the chat being open.
        compose.waitUntil(15_000) { sockets().any { it.user.id == user.user.id && "/topic/chat/$conversationId/read" in it.subs.values } }
        return scenario
    }

    /**
     * Copies the sessions while holding the backend's lock, so the polls iterate a snapshot rather
     * than the live collection.
     */
    private fun sockets() = synchronized(backend.backend) { backend.backend.sessions.toList() }

    private fun openMessages() {
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Mensajes").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Mensajes").performClick()
    }

    @Test
    fun bothFindTheConversationInMessagesAndOpenIt() {
        // The inner call opens Beto's chat first, and its scenario becomes previous for Ana's, so
        // both sides and the handover are exercised.
        openChat(ana, "Beto", openChat(beto, "Ana"))
    }

    @Test
    fun anEmptyMessageIsNotSentATextIsAndTheOthersTextShowsOverTheSocketAfterItsTypingIndicator() {
        openChat(beto, "Ana")
        compose.onNodeWithContentDescription("Enviar").performClick()
        // After idling, the count must still be one, meaning the blank send produced no backend
        // message.
        compose.waitForIdle()
        assertEquals(1, conversation.messages.size) // only the acceptance
        compose.onNode(hasSetTextAction()).performTextReplacement("Hola Ana")
        compose.onNodeWithContentDescription("Enviar").performClick()
        waitFor("Hola Ana")
        // Seeing the text on screen is not enough: the backend's last message must also be it.
        compose.waitUntil(15_000) { synchronized(backend.backend) { conversation.messages.last().text == "Hola Ana" } }

        // Ana, on her own socket, types and then sends.
        val connected = CountDownLatch(1)
        // Ana gets a plain OkHttp WebSocket carrying her bearer token, and the latch opens when
        // the server's CONNECTED frame arrives.
        val socket = OkHttpClient().newWebSocket(
            Request.Builder().url("${backend.wsUrl}/websocket").header("Authorization", "Bearer ${ana.accessToken}").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { if (text.startsWith("CONNECTED")) connected.countDown() }
            })
        // A STOMP CONNECT frame: the command, one header, a blank line, then the NUL byte that
        // ends every frame.
        socket.send("CONNECT\naccept-version:1.2\n\n\u0000")
        assertTrue(connected.await(10, TimeUnit.SECONDS))
        // Publishing isTyping true to the conversation's typing destination is what must make
        // Beto's screen show the indicator.
        socket.send("SEND\ndestination:/app/chat/$conversationId/typing\n\n{\"isTyping\":true}\u0000")
        waitFor("Escribiendo...")
        // The text itself goes over REST and must still reach Beto's open chat.
        runBlocking { api(ChatApi::class.java, ana.accessToken).sendTextMessage(conversationId, SendTextMessageRequest("Hola Beto")) }
        waitFor("Hola Beto")
        socket.close(1000, null)
    }

    @Test
    fun olderMessagesLoadPageByPage() {
        // Sends sixty messages named m0 to m59 in order, so m59 is the newest and m0 the oldest.
        runBlocking { repeat(60) { api(ChatApi::class.java, ana.accessToken).sendTextMessage(conversationId, SendTextMessageRequest("m$it")) } }
        openChat(beto, "Ana")
        waitFor("m59")
        // At the top, the next older page comes in above; the first message only exists once it has.
        compose.waitUntil(15_000) {
            // The scroll to index 0 is repeated on every poll, because each older page that
            // arrives puts new items above and the list must reach the top again to ask for the
            // next page.
            compose.onNode(hasScrollAction()).performScrollToIndex(0)
            compose.onAllNodes(hasText("m0")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aPricedPhotoShowsLockedToTheReceiverWhoIsRefusedWithoutNearsAndThenUnlocksIt() {
        // An 8 by 8 PNG in the cache directory serves as the picked photo, handed over as a file
        // Uri.
        val photo = File(context.cacheDir, "foto.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        val scenario = openChat(beto, "Ana")
        compose.onNodeWithContentDescription("Adjuntar").performClick()
        click("Elegir foto")
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        waitFor("Precio de la foto")
        val slider = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        slider.performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
        waitFor("Precio: 20 Nears") // never above the request's reward
        slider.performSemanticsAction(SemanticsActions.SetProgress) { it(5f) }
        waitFor("Precio: 5 Nears")
        compose.onNode(hasText("Descripción (opcional)") and hasSetTextAction()).performTextReplacement("La plaza")
        click("Enviar")
        // Sending a photo is given up to a minute for its description to appear in the chat.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("La plaza")).fetchSemanticsNodes().isNotEmpty() }
        // The backend stored the chosen price, 5 Nears, on the new media message.
        assertEquals(5, conversation.messages.last().media!!.priceNears)

        // Passing Beto's scenario closes it and waits for his socket to go before Ana's app opens.
        openChat(ana, "Beto", scenario)
        waitFor("Contenido bloqueado")
        compose.onNode(hasText("Contenido bloqueado")).performClick()
        click("Desbloquear")
        // The first unlock is refused, and five Nears added on the backend then let the second
        // attempt through.
        waitFor("Saldo insuficiente. Necesitas 5 Nears")
        backend.backend.users[ana.user.id]!!.nears += 5
        compose.onNode(hasText("Contenido bloqueado")).performClick()
        click("Desbloquear")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Contenido bloqueado")).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, backend.backend.users[ana.user.id]!!.withdrawable)
    }

    @Test
    fun aPhotoTakenWhileTheActivityIsRecreatedStillReachesTheChat() {
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.CAMERA)
        val scenario = openChat(beto, "Ana")
        compose.onNodeWithContentDescription("Adjuntar").performClick()
        click("Tomar foto")
        var code = 0
        // The request code is captured before recreate(), because the result is delivered to the
        // new activity instance, which started nothing itself.
        scenario.onActivity { code = shadowOf(it).nextStartedActivityForResult.requestCode }
        scenario.recreate() // e.g. a rotation while the camera app is open
        // The result carries an empty Intent. Reaching the price dialog shows that the recreated
        // activity still handled the capture.
        scenario.onActivity { shadowOf(it).callOnActivityResult(code, Activity.RESULT_OK, Intent()) }
        waitFor("Precio de la foto")
    }

    @Test
    fun aTipGoesWithEachMessageItIsIncludedIn() {
        backend.backend.users[ana.user.id]!!.nears += 5
        openChat(ana, "Beto")
        // The include-tip box is the toggleable node that is not the Propinas switch.
        val includeTip = compose.onNode(isToggleable() and !hasContentDescription("Propinas"))
        for (text in listOf("Gracias", "Otra vez")) {
            // The box is ticked again each round, since sending resets the input and the box with
            // it.
            includeTip.performClick()
            compose.onNode(hasSetTextAction()).performTextReplacement(text)
            compose.onNodeWithContentDescription("Enviar").performClick()
            compose.waitUntil(15_000) { synchronized(backend.backend) { conversation.messages.last().text == text } }
            // Each message carries a tip of one, not an accumulated amount.
            assertEquals(1, conversation.messages.last().tip)
            // The app has taken the answer once it resets the input (the tip box with it).
            compose.waitUntil(15_000) { runCatching { includeTip.assertIsOff() }.isSuccess }
        }
    }

    @Test
    fun tipsAreTurnedOffAndOn() {
        openChat(beto, "Ana")
        val tips = compose.onNodeWithContentDescription("Propinas")
        fun tipsAre(on: Boolean) = compose.waitUntil(10_000) { runCatching { if (on) tips.assertIsOn() else tips.assertIsOff() }.isSuccess }
        tipsAre(true)
        tips.performClick()
        tipsAre(false)
        // Turning tips off puts Beto's id into the conversation's tipsOff set, and turning them on
        // removes it.
        assertTrue(beto.user.id in conversation.tipsOff)
        tips.performClick()
        tipsAre(true)
        assertTrue(beto.user.id !in conversation.tipsOff)
    }

    @Test
    fun aConversationIsArchivedAndRestoredWithUndo() {
        signIn(ana)
        launch()
        openMessages()
        waitFor("Beto")
        // Swiping the row left archives it, and the snackbar's DESHACER brings it back to the
        // list.
        compose.onNode(hasClickAction() and hasText("Beto")).performTouchInput { swipeLeft() }
        waitFor("Conversación archivada")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Beto")).fetchSemanticsNodes().isEmpty() }
        click("DESHACER")
        waitFor("Beto")
    }

    @Test
    fun aFinishedConversationIsRated() {
        runBlocking {
            // Delivery and confirmation happen through the API beforehand, so the conversation
            // opens already finished and offers Calificar.
            api(RequestApi::class.java, beto.accessToken).deliverContent(
                requestId, DeliverContentRequest(listOf(MediaItemRequest("PHOTO", "http://x/p.jpg", "http://x/t.jpg")), -12.046, -77.043)
            )
            api(RequestApi::class.java, ana.accessToken).confirmDelivery(requestId)
        }
        signIn(ana)
        launch()
        openMessages()
        waitFor("Calificar")
        click("Calificar")
        compose.onNodeWithContentDescription("5 estrellas").performClick()
        click("Enviar")
        waitFor("Calificado")
        val rated = runBlocking { api(RequestApi::class.java, ana.accessToken).getRequestById(requestId).data!! }
        // The rating is read back from the request and must equal 5.0 exactly, with zero
        // tolerance.
        assertEquals(5.0, rated.responderRating!!.rating, 0.0)
    }
}
