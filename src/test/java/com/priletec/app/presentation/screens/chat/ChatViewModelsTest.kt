package com.priletec.app.presentation.screens.chat

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.Gson
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.local.preferences.dataStore
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.ChatApi
import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.api.WalletApi
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.app.data.remote.dto.request.AcceptRequestRequest
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import com.priletec.app.data.remote.dto.request.DeliverContentRequest
import com.priletec.app.data.remote.dto.request.MediaItemRequest
import com.priletec.app.data.remote.websocket.ChatWebSocketService
import com.priletec.app.data.repository.ChatRepositoryImpl
import com.priletec.app.data.repository.PaymentRepositoryImpl
import com.priletec.app.data.repository.RequestRepositoryImpl
import com.priletec.app.data.repository.WalletRepositoryImpl
import com.priletec.app.di.NetworkModule
import com.priletec.app.domain.model.ConversationStatus
import com.priletec.app.presentation.screens.messages.MessagesViewModel
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.stubs.StubBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Retrofit

/**
 * Chat and the messages list through ChatViewModel and MessagesViewModel against the in-process backend: Ana
 * created a request, Beto accepted it, and the two share its conversation. One DataStore holds one session, so the
 * tests sign in as one user or the other (actAs) before each step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatViewModelsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var tokens: TokenManager
    private lateinit var retrofit: Retrofit
    private val chat by lazy { ChatRepositoryImpl(retrofit.create(ChatApi::class.java)) }
    private val wallet by lazy { WalletRepositoryImpl(retrofit.create(WalletApi::class.java)) }
    private val requests by lazy { RequestRepositoryImpl(retrofit.create(RequestApi::class.java)) }
    private val config by lazy { PaymentsConfigStore { retrofit.create(PaymentApi::class.java) } }
    private lateinit var ana: AuthResponseDto
    private lateinit var beto: AuthResponseDto
    private lateinit var requestId: String
    private lateinit var conversationId: String

    @Before
    fun setUp() {
        backend.applySettings()
        // Cloudinary's uploads run as WorkManager jobs (the app's startup provider starts it) that need a validated network.
        runCatching { WorkManager.getInstance(context) }
            .onFailure { WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(context.packageName).build()) }
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        tokens = TokenManager(context)
        retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(tokens), Gson())
        runBlocking {
            context.dataStore.edit { it.clear() }
            val auth = retrofit.create(AuthApi::class.java)
            fun signUp(name: String) = RegisterRequest("$name${++users}@test.pe", "secreto123", name, null, "android", "test", "1.0.3")
            ana = auth.register(signUp("Ana")).data!!
            beto = auth.register(signUp("Beto")).data!!
            val api = retrofit.create(RequestApi::class.java)
            actAs(ana)
            backend.backend.users[ana.user.id]!!.nears = 20
            requestId = api.createRequest(
                CreateRequestRequest(-12.046, -77.043, "Plaza San Martín", description = "Foto de la plaza", rewardNears = 20)
            ).data!!.id
            actAs(beto)
            api.acceptRequest(requestId, AcceptRequestRequest(-12.046, -77.043))
            conversationId = chat.getConversationByRequestId(requestId).data!!.id
        }
    }

    private fun actAs(user: AuthResponseDto) = runBlocking {
        tokens.saveTokens(user.accessToken, user.refreshToken)
        tokens.saveUserInfo(user.user.id, false)
    }

    private fun until(what: String, cond: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    companion object {
        // One server for the class: Cloudinary's MediaManager keeps the upload address of its first start.
        val backend: StubBackend by lazy { StubBackend.start() }
        var users = 0
    }

    /** A chat as the current user, once its conversation, user id and socket (subscribed to the conversation) are ready. */
    private fun openChat(as_: AuthResponseDto): ChatViewModel {
        actAs(as_)
        val vm = ChatViewModel(
            chat, wallet, ChatWebSocketService(tokens, Gson()), CloudinaryService(context), tokens,
            PaymentRepositoryImpl(retrofit.create(PaymentApi::class.java)), config,
            SavedStateHandle(mapOf("conversationId" to conversationId))
        )
        until("chat of ${as_.user.fullName}") {
            vm.state.value.run { conversation != null && currentUserId == as_.user.id && isWebSocketConnected && !isLoading } &&
                runCatching { backend.backend.sessions.toList() }.getOrDefault(emptyList())
                    .any { it.user.id == as_.user.id && "/topic/chat/$conversationId/read" in it.subs }
        }
        return vm
    }

    @Test
    fun bothFindTheConversationInMessagesAndOpenIt() {
        for ((me, other) in listOf(ana to beto, beto to ana)) {
            actAs(me)
            val list = MessagesViewModel(chat, wallet, requests, tokens, config)
            until("list") { list.state.value.conversations.isNotEmpty() && !list.state.value.isLoading }
            assertEquals(conversationId, list.getFilteredConversations().single().id)
            assertEquals(other.user.fullName, list.state.value.conversations.single().otherUserDisplayName)
            val chatVm = openChat(me)
            assertEquals(other.user.fullName, chatVm.state.value.otherUser?.displayName)
        }
    }

    @Test
    fun aTextShowsForTheOtherOverTheSocketWithTheTypingIndicator() {
        val anaChat = openChat(ana)
        val betoChat = openChat(beto)
        actAs(ana)
        anaChat.onMessageTextChange("Hola Beto")
        until("typing") { betoChat.state.value.isOtherUserTyping }
        anaChat.sendMessage()
        until("message") { betoChat.state.value.messages.any { it.content.text == "Hola Beto" } }
        until("input cleared") { anaChat.state.value.messageText.isEmpty() }
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        val vm = openChat(ana)
        val before = runBlocking { chat.getMessages(conversationId).data!!.size }
        vm.onMessageTextChange("   ")
        vm.sendMessage()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.state.value.isSending)
        assertEquals(before, runBlocking { chat.getMessages(conversationId).data!!.size })
    }

    @Test
    fun olderMessagesLoadPageByPage() {
        actAs(ana)
        runBlocking { repeat(60) { chat.sendTextMessage(conversationId, "m$it") } }
        val vm = openChat(ana)
        assertEquals(50, vm.state.value.messages.size)
        vm.loadMoreMessages()
        until("page 1") { vm.state.value.messages.size == 61 && !vm.state.value.isLoadingMore }
        // The system message of the acceptance, then m0..m59 in the order they were sent.
        assertEquals((0 until 60).map { "m$it" }, vm.state.value.messages.drop(1).map { it.content.text })
        vm.loadMoreMessages()
        until("end") { !vm.state.value.hasMoreMessages }
        assertEquals(61, vm.state.value.messages.size)
    }

    @Test
    fun tipsOnAndOff() {
        val betoChat = openChat(beto)
        betoChat.updateTipsEnabled(false)
        until("tips off") { !betoChat.state.value.tipsEnabled }
        val anaChat = openChat(ana)
        anaChat.onTipToggle(true)
        anaChat.onTipAmountChange(2)
        anaChat.onMessageTextChange("Gracias")
        anaChat.sendMessage()
        until("refusal") { anaChat.state.value.error != null }
        assertEquals("Esta persona no acepta propinas", anaChat.state.value.error)
        actAs(beto)
        betoChat.updateTipsEnabled(true)
        until("tips on") { betoChat.state.value.tipsEnabled }
    }

    @Test
    fun aPricedPhotoShowsLockedToTheReceiverWhoUnlocksItWithNears() {
        val photo = File(context.cacheDir, "foto.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val betoChat = openChat(beto)
        betoChat.onImageSelected(Uri.fromFile(photo))
        assertTrue(betoChat.state.value.showMediaPriceDialog)
        betoChat.onMediaPriceChange(50)
        assertEquals(20, betoChat.state.value.mediaPrice) // at most the request's reward
        betoChat.onMediaPriceChange(5)
        betoChat.confirmMediaWithPrice()
        until("photo sent") { betoChat.state.value.let { s -> s.error != null || s.messages.any { it.content.media != null } } }
        assertEquals(null, betoChat.state.value.error)

        val anaChat = openChat(ana)
        val photoMessage = anaChat.state.value.messages.single { it.content.media != null }
        assertTrue(photoMessage.content.media!!.isLocked)
        anaChat.showUnlockConfirmation(photoMessage)
        anaChat.unlockMedia(photoMessage)
        until("refusal") { anaChat.state.value.error != null }
        assertEquals("Saldo insuficiente. Necesitas 5 Nears", anaChat.state.value.error)
        backend.backend.users[ana.user.id]!!.nears += 5
        anaChat.unlockMedia(photoMessage)
        until("unlocked") { anaChat.state.value.messages.none { it.content.media?.isLocked == true } }
        assertFalse(anaChat.state.value.showUnlockConfirmDialog)
    }

    @Test
    fun aConversationIsArchivedAndRestoredWithUndo() {
        actAs(ana)
        val list = MessagesViewModel(chat, wallet, requests, tokens, config)
        until("list") { list.state.value.conversations.isNotEmpty() }
        list.archiveConversation(conversationId)
        assertTrue(list.getFilteredConversations().isEmpty())
        list.undoArchiveConversation(conversationId)
        until("restored") { list.getFilteredConversations().any { it.id == conversationId } }
    }

    @Test
    fun aFinishedConversationIsRated() {
        val api = retrofit.create(RequestApi::class.java)
        runBlocking {
            actAs(beto)
            api.deliverContent(requestId, DeliverContentRequest(listOf(MediaItemRequest("PHOTO", "http://x/p.jpg", "http://x/t.jpg")), -12.046, -77.043))
            actAs(ana)
            api.confirmDelivery(requestId)
        }
        val list = MessagesViewModel(chat, wallet, requests, tokens, config)
        until("completed") { list.state.value.conversations.any { it.status == ConversationStatus.COMPLETED } }
        list.showRatingDialog(list.state.value.conversations.single())
        list.rateUser(5.0, "Muy buena foto")
        until("rated") { conversationId in list.state.value.ratedConversationIds }
        assertFalse(list.state.value.showRatingDialog)
    }
}
