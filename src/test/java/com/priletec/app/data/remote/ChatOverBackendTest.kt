package com.priletec.app.data.remote

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.priletec.app.api
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.ChatApi
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.app.data.remote.dto.chat.SendTextMessageRequest
import com.priletec.app.data.remote.dto.request.AcceptRequestRequest
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import com.priletec.app.data.remote.websocket.ChatWebSocketService
import com.priletec.app.data.remote.websocket.ConnectionState
import com.priletec.app.domain.model.Message
import com.priletec.stubs.StubBackend
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's AuthApi, RequestApi, ChatApi and ChatWebSocketService against the in-process backend replacement:
 * two users register, one creates a request, the other accepts it, and a text sent over REST by the requester
 * reaches the responder over the chat socket, once even after the conversation is joined again; a disconnect
 * while still connecting leaves no connection behind.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatOverBackendTest {
    private val backend = StubBackend.start().also { it.applySettings() }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aTextSentOverRestArrivesAtTheOtherUserOverTheSocket() = runBlocking {
        val auth = backend.api(AuthApi::class.java)
        val (ana, beto) = listOf("ana", "beto").map {
            auth.register(RegisterRequest("$it@near.test", "secreto123", it, null, "android", "test", "1.0.3")).data!!
        }
        // New wallets hold no Nears, so the request offers none.
        val request = backend.api(RequestApi::class.java, ana.accessToken).createRequest(
            CreateRequestRequest(-12.1211, -77.0297, "Parque Kennedy", description = "Foto del parque", rewardNears = 0)
        ).data!!
        backend.api(RequestApi::class.java, beto.accessToken).acceptRequest(request.id, AcceptRequestRequest(-12.1211, -77.0297))
        val anaChat = backend.api(ChatApi::class.java, ana.accessToken)
        val conversationId = anaChat.getConversationByRequestId(request.id).data!!.id

        val tokens = TokenManager(ApplicationProvider.getApplicationContext())
        tokens.saveTokens(beto.accessToken, beto.refreshToken)
        val socket = ChatWebSocketService(tokens, Gson())
        try {
            withTimeout(10_000) {
                socket.joinConversation(conversationId)
                socket.connectionState.first { it is ConnectionState.Connected }
                // The socket's own typing event comes back once its subscriptions are in place.
                val echo = async(start = CoroutineStart.UNDISPATCHED) { socket.typingEvent.first() }
                while (!echo.isCompleted) { socket.sendTypingIndicator(conversationId, true); delay(100) }
                // Reopening the chat joins the same conversation again: each message still arrives once.
                socket.joinConversation(conversationId)
                delay(500)
                val received = mutableListOf<Message>()
                val collecting = launch(start = CoroutineStart.UNDISPATCHED) { socket.messageReceived.toList(received) }
                anaChat.sendTextMessage(conversationId, SendTextMessageRequest("Hola Beto"))
                while (received.isEmpty()) delay(50)
                delay(500)
                collecting.cancel()
                val message = received.single()
                assertEquals("Hola Beto", message.content.text)
                assertEquals(ana.user.id, message.senderId)
            }
        } finally {
            socket.disconnect()
        }
    }

    @Test
    fun aDisconnectWhileTheSocketIsStillConnectingLeavesNoConnection() = runBlocking {
        val beto = backend.api(AuthApi::class.java)
            .register(RegisterRequest("beto@near.test", "secreto123", "beto", null, "android", "test", "1.0.3")).data!!
        val tokens = TokenManager(ApplicationProvider.getApplicationContext())
        tokens.saveTokens(beto.accessToken, beto.refreshToken)
        val socket = ChatWebSocketService(tokens, Gson())
        socket.connect()
        socket.disconnect()
        delay(2_000)
        assertEquals(0, synchronized(backend.backend) { backend.backend.sessions.size })
    }
}
