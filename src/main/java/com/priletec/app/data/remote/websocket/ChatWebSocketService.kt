/*
 * Keeps one STOMP-over-WebSocket chat session on OkHttp and republishes incoming frames as hot
 * flows of chat messages, typing events and read events, plus a connection state that new
 * collectors receive on subscribe. connect() reads the access token in a coroutine and opens the
 * socket. The listener's onOpen sends the STOMP CONNECT frame, and only the server's CONNECTED
 * reply sets isConnected and re-joins the saved conversation. joinConversation subscribes to a
 * conversation's topics once per session, then sends a join frame; every send path is skipped
 * while no session is up. Failures and abnormal closes feed an exponential backoff capped both in
 * delay and in attempt count, and disconnect() cancels pending work and closes the socket.
 */
package com.priletec.app.data.remote.websocket

import android.util.Log
import com.google.gson.Gson
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.dto.chat.MessageDto
import com.priletec.app.data.remote.dto.toDomain
import com.priletec.app.domain.model.Message
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * ChatWebSocketService - Servicio WebSocket STOMP para tiempo real en chat
 * Usa OkHttp para WebSocket nativo + STOMP protocol
 */
@Singleton
class ChatWebSocketService @Inject constructor(
    private val tokenManager: TokenManager,
    private val gson: Gson
) {
    /**
     * STOMP command names, written as the first line of each outgoing frame and matched against
     * the first line of incoming ones; ERROR is matched as a literal in handleStompMessage.
     * WS_BASE_URL is used only when the system property near.ws.url is unset.
     */
    companion object {
        private const val TAG = "ChatWebSocket"
        private const val WS_BASE_URL = "wss://chat.example/ws"
        private const val STOMP_CONNECT = "CONNECT"
        private const val STOMP_CONNECTED = "CONNECTED"
        private const val STOMP_SEND = "SEND"
        private const val STOMP_SUBSCRIBE = "SUBSCRIBE"
        private const val STOMP_DISCONNECT = "DISCONNECT"
        private const val STOMP_MESSAGE = "MESSAGE"
        
        // ✅ CONFIGURACIÓN RECONEXIÓN EXPONENCIAL
        private const val INITIAL_RECONNECT_DELAY_MS = 5000L  // 5 segundos iniciales
        /**
         * The delay reaches this cap at attempt 5, because the shift stops at 4: 5000 × 16 =
         * 80000, which is cut to 60000.
         */
        private const val MAX_RECONNECT_DELAY_MS = 60000L     // 60 segundos máximo
        /**
         * The 11th call to scheduleReconnect emits a final Error and stops; the counter returns to
         * zero only on CONNECTED or disconnect().
         */
        private const val MAX_RECONNECT_ATTEMPTS = 10         // Máximo 10 intentos
    }

    /**
     * SupervisorJob lets one failing launched coroutine fail without cancelling the scope or its
     * other coroutines; all work here runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Assigned both in connect() and in onOpen, and cleared by connect() before a new socket and
     * by disconnect().
     */
    private var webSocket: WebSocket? = null
    /**
     * Remembered so the CONNECTED handler can re-join it after every new session; disconnect()
     * clears it.
     */
    private var currentConversationId: String? = null
    // The conversations whose topics this STOMP session is already subscribed to.
    private val subscribedConversations = ConcurrentHashMap.newKeySet<String>()
    /**
     * Kept because the CONNECT frame is built later in onOpen, on an OkHttp thread, and needs the
     * same token as the HTTP header.
     */
    private var currentToken: String? = null // Guardar token para re-authentication
    /**
     * Raised once per SUBSCRIBE and never reset, so ids run sub-1, sub-2 and onward across
     * sessions.
     */
    private var subscriptionId = 0
    // ✅ ANTI-DUPLICADOS: Prevenir intentos múltiples de conexión
    private val isConnected = AtomicBoolean(false)
    /**
     * True from the compare-and-set in connect() until CONNECTED, a failure, a close, an empty
     * token or an exception clears it; it keeps a second connect() from opening another socket.
     */
    private val isConnecting = AtomicBoolean(false)
    // ✅ RECONNECT: Control de reconexión exponencial
    private val reconnectAttempt = AtomicInteger(0)
    /**
     * Holds the single pending backoff timer; scheduleReconnect, CONNECTED and disconnect() cancel
     * it.
     */
    private var reconnectJob: Job? = null
    /**
     * Kept so disconnect() can cancel a connect that is still fetching its token.
     */
    private var connectJob: Job? = null

    // Flow para recibir mensajes
    private val _messageReceived = MutableSharedFlow<Message>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * No replay and ten buffered slots with DROP_OLDEST, so emit never suspends the socket's
     * callers; a message arriving while nobody collects is lost.
     */
    val messageReceived: SharedFlow<Message> = _messageReceived.asSharedFlow()

    // Flow para typing indicator
    private val _typingEvent = MutableSharedFlow<TypingEvent>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Same buffering as messageReceived; an event is emitted only when the frame's userId is
     * non-empty.
     */
    val typingEvent: SharedFlow<TypingEvent> = _typingEvent.asSharedFlow()

    // Flow para read events
    private val _readEvent = MutableSharedFlow<ReadEvent>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Same buffering as messageReceived; carries only the userId of the reader.
     */
    val readEvent: SharedFlow<ReadEvent> = _readEvent.asSharedFlow()

    // Estado de conexión
    private val _connectionState = MutableSharedFlow<ConnectionState>(
        replay = 1,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * replay = 1 gives a late collector the most recent state at once, for example Connected after
     * the session is already up.
     */
    val connectionState: SharedFlow<ConnectionState> = _connectionState.asSharedFlow()

    // ✅ PERFORMANCE: OkHttpClient reutilizable
    private val client by lazy {
        // Built on first use. The 25-second ping keeps the socket alive at the WebSocket level,
        // and retryOnConnectionFailure(false) leaves every retry to scheduleReconnect.
        OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .pingInterval(25, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build()
    }

    /**
     * Conecta al WebSocket
     * Previene intentos simultáneos de conexión
     */
    fun connect() {
        // isConnected means the STOMP session is up, not merely that the socket is open.
        if (isConnected.get()) {
            Log.d(TAG, "Ya conectado al WebSocket")
            return
        }
        
        // Si ya hay una conexión en progreso, ignorar la llamada
        if (!isConnecting.compareAndSet(false, true)) {
            Log.d(TAG, "Ya hay una conexión en progreso, ignorando llamada duplicada")
            return
        }

        // The token read may suspend, so the rest of the connect runs in the scope and leaves the
        // caller unblocked.
        connectJob = scope.launch {
            try {
                val token = tokenManager.getAccessTokenOnce()
                currentToken = token
                
                // A missing or empty token ends here with an Error state and no reconnect
                // scheduled, since retrying without a token cannot succeed.
                if (token.isNullOrEmpty()) {
                    Log.e(TAG, "No hay token de autenticación")
                    _connectionState.emit(ConnectionState.Error("No autenticado"))
                    isConnecting.set(false)
                    return@launch
                }

                _connectionState.emit(ConnectionState.Connecting)

                // Cerrar WebSocket anterior si existe
                try {
                    // Code 1000 makes the old socket's onClosed treat this as a normal close and
                    // skip scheduling a reconnect.
                    webSocket?.close(1000, "Reconectando")
                } catch (e: Exception) {
                    Log.w(TAG, "Error cerrando WebSocket anterior: ${e.message}")
                }
                webSocket = null

                // Crear nueva conexión WebSocket
                val request = Request.Builder()
                    .url("${System.getProperty("near.ws.url", WS_BASE_URL)}/websocket")
                    .addHeader("Authorization", "Bearer $token")
                    .build()

                // newWebSocket returns before the handshake finishes; the outcome arrives in
                // onOpen, onFailure or onClosed, and isConnecting stays true until one of them or
                // CONNECTED clears it.
                webSocket = client.newWebSocket(request, createWebSocketListener())
                
            } catch (e: CancellationException) {
                // Rethrown so a cancelAndJoin from disconnect() ends this coroutine quietly
                // instead of being reported as an Error and starting a backoff.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Error al conectar WebSocket", e)
                isConnecting.set(false)
                _connectionState.emit(ConnectionState.Error(e.message ?: "Error de conexión"))
                // Any other exception (for example a malformed URL) counts as a failed attempt and
                // enters the backoff.
                scheduleReconnect()
            }
        }
    }

    /**
     * Desconecta del WebSocket
     */
    fun disconnect() {
        // The pending timer is cancelled and the counter reset, so a later connect() starts again
        // from the 5-second delay.
        reconnectJob?.cancel()
        reconnectJob = null
        reconnectAttempt.set(0)
        // Captured before launching, because a connect() made after this call would replace
        // connectJob.
        val pendingConnect = connectJob
        scope.launch {
            try {
                // A connect still fetching its token is stopped; one that already opened its socket
                // has set webSocket, which is closed below.
                pendingConnect?.cancelAndJoin()
                // DISCONNECT is sent only when a STOMP session exists; over a socket that is
                // merely open it would precede CONNECTED.
                if (isConnected.get()) {
                    sendStompFrame(STOMP_DISCONNECT, emptyMap(), "")
                }
                // The 1000 close code keeps onClosed from scheduling a reconnect.
                webSocket?.close(1000, "Desconexión normal")
                webSocket = null
                isConnected.set(false)
                isConnecting.set(false)
                currentConversationId = null
                _connectionState.emit(ConnectionState.Disconnected)
            } catch (e: Exception) {
                Log.e(TAG, "Error al desconectar", e)
                webSocket = null
                isConnected.set(false)
                isConnecting.set(false)
            }
        }
    }

    /**
     * Se une a una conversación (suscribe a mensajes)
     */
    fun joinConversation(conversationId: String) {
        // While not connected, the id is saved and a connect started; the CONNECTED handler later
        // calls this method again with isConnected true.
        if (!isConnected.get()) {
            Log.w(TAG, "No conectado, guardando conversationId y conectando...")
            // Guardar para re-unirse automáticamente cuando conecte
            currentConversationId = conversationId
            connect()
            return
        }

        scope.launch {
            try {
                // Salir de conversación anterior si existe
                if (currentConversationId != null && currentConversationId != conversationId) {
                    leaveConversation(currentConversationId!!)
                }

                currentConversationId = conversationId
                
                // Suscribirse a mensajes de esta conversación (una vez por sesión STOMP)
                if (subscribedConversations.add(conversationId)) {
                    // add returns false when this session already subscribed to the conversation,
                    // so a repeat join sends only the join frame; for a new one the three topics
                    // and the error queue are subscribed, for id 42 /topic/chat/42/messages and
                    // the rest.
                    subscribe("/topic/chat/$conversationId/messages")
                    subscribe("/topic/chat/$conversationId/typing")
                    subscribe("/topic/chat/$conversationId/read")
                    subscribe("/user/queue/errors")
                }
                
                // Enviar join via STOMP
                sendToDestination("/app/chat/$conversationId/join", "{}")
                
                // Logged even when the frames were not sent, since sendStompFrame only logs its
                // own failures.
                Log.d(TAG, "Suscrito a conversación: $conversationId")
            } catch (e: Exception) {
                Log.e(TAG, "Error al unirse a conversación", e)
            }
        }
    }

    /**
     * Sale de una conversación
     */
    fun leaveConversation(conversationId: String) {
        Log.d(TAG, "Saliendo de conversación: $conversationId")
    }

    /**
     * Envía indicación de typing
     */
    fun sendTypingIndicator(conversationId: String, isTyping: Boolean) {
        // Skipped silently while no session is up; the body sent is {"isTyping":true} or
        // {"isTyping":false}.
        if (!isConnected.get()) return

        val json = JSONObject().apply {
            put("isTyping", isTyping)
        }
        sendToDestination("/app/chat/$conversationId/typing", json.toString())
    }

    /**
     * Marca mensajes como leídos
     */
    fun markAsRead(conversationId: String) {
        // Skipped silently while no session is up; the server receives an empty JSON object at the
        // mark-read destination.
        if (!isConnected.get()) return

        sendToDestination("/app/chat/$conversationId/mark-read", "{}")
    }

    /**
     * Programa reconexión con backoff exponencial
     * Intervalo: 5s → 10s → 20s → 40s → 60s (máximo)
     */
    private fun scheduleReconnect() {
        // Only one timer runs at a time; a new failure replaces the pending one.
        reconnectJob?.cancel()
        
        // Incremented before the check, so the first call is attempt 1.
        val attempt = reconnectAttempt.incrementAndGet()
        if (attempt > MAX_RECONNECT_ATTEMPTS) {
            Log.e(TAG, "Máximo de intentos alcanzado ($MAX_RECONNECT_ATTEMPTS). Deteniendo reconexión.")
            scope.launch {
                _connectionState.emit(ConnectionState.Error("No se pudo conectar después de $MAX_RECONNECT_ATTEMPTS intentos"))
            }
            return
        }
        
        // Calcular delay: 5s * 2^(attempt-1), máximo 60s
        val delayMs = (INITIAL_RECONNECT_DELAY_MS * (1L shl (attempt - 1).coerceAtMost(4)))
            .coerceAtMost(MAX_RECONNECT_DELAY_MS)
        
        // Worked delays: attempt 1 waits 5000 ms, 2 waits 10000, 3 waits 20000, 4 waits 40000, and
        // 5 through 10 wait 60000; the log shows whole seconds by integer division.
        Log.d(TAG, "Reconexión #$attempt programada en ${delayMs/1000}s")
        
        reconnectJob = scope.launch {
            delay(delayMs)
            // Skipped when a connection was established or started while waiting, so the timer
            // never doubles an attempt in progress.
            if (!isConnected.get() && !isConnecting.get()) {
                Log.d(TAG, "Ejecutando reconexión #$attempt")
                connect()
            }
        }
    }

    /**
     * Crea el listener de WebSocket
     */
    private fun createWebSocketListener() = object : WebSocketListener() {
        // The socket is open but isConnected stays false, so SUBSCRIBE and SEND remain blocked
        // until the server answers CONNECTED; heart-beat 10000,10000 offers ten-second heartbeats
        // both ways, and the token goes in a STOMP header as well.
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // onOpen may run before newWebSocket has returned to connect(), so the field is set here too.
            this@ChatWebSocketService.webSocket = webSocket
            // Enviar CONNECT frame automáticamente cuando se abre la conexión
            sendStompFrame(STOMP_CONNECT, mapOf(
                "accept-version" to "1.1,1.2",
                "heart-beat" to "10000,10000",
                "Authorization" to "Bearer ${currentToken ?: ""}"
            ), "")
        }

        // Each text message is handled as one whole STOMP frame; the log keeps only the first 200
        // characters.
        override fun onMessage(webSocket: WebSocket, text: String) {
            Log.d(TAG, "Mensaje recibido: ${text.take(200)}")
            handleStompMessage(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Log.d(TAG, "WebSocket cerrando: $code - $reason")
        }

        // Both flags are cleared because the session is gone; only this class's own closes use
        // code 1000, so any other code counts as unexpected and enters the backoff.
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.d(TAG, "WebSocket cerrado: $code - $reason")
            isConnected.set(false)
            isConnecting.set(false)
            scope.launch {
                _connectionState.emit(ConnectionState.Disconnected)
            }
            // Reconectar con backoff exponencial (code 1000 = cierre normal, no reconectar)
            if (code != 1000) {
                scheduleReconnect()
            }
        }

        // Every transport failure, including a failed handshake, emits Error and schedules a
        // reconnect.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.e(TAG, "WebSocket error: ${t.message}")
            isConnected.set(false)
            isConnecting.set(false)
            scope.launch {
                _connectionState.emit(ConnectionState.Error(t.message ?: "Error de conexión"))
            }
            // Reconectar con backoff exponencial
            scheduleReconnect()
        }
    }

    /**
     * Procesa mensajes STOMP recibidos
     */
    private fun handleStompMessage(raw: String) {
        // The first line is the command; trim removes a trailing \r from CRLF frames, and a
        // heartbeat frame ("\n") yields an empty command that falls to the else branch.
        val lines = raw.split("\n")
        if (lines.isEmpty()) return

        val command = lines[0].trim()
        
        when (command) {
            STOMP_CONNECTED -> {
                Log.d(TAG, "✅ STOMP conectado exitosamente")
                // The session is up only now, which unblocks subscribe and sendToDestination.
                isConnected.set(true)
                isConnecting.set(false)
                // A new session carries none of the old subscriptions.
                subscribedConversations.clear()
                // Reset reconnect counter on successful connection
                reconnectAttempt.set(0)
                // A timer scheduled before this success is cancelled so it cannot reconnect a
                // working session.
                reconnectJob?.cancel()
                scope.launch {
                    _connectionState.emit(ConnectionState.Connected)
                    // Reunirse automáticamente si hay una conversación activa
                    currentConversationId?.let { conversationId ->
                        Log.d(TAG, "Re-uniéndose a conversación: $conversationId")
                        // isConnected is already true here, so the saved conversation is
                        // subscribed again. This runs after every reconnect, because a new socket
                        // carries none of the old subscriptions (subscribedConversations was
                        // cleared above).
                        joinConversation(conversationId)
                    }
                }
            }
            // The whole raw frame is passed on, since the headers are needed to find the
            // destination.
            STOMP_MESSAGE -> {
                handleIncomingMessage(raw)
            }
            "ERROR" -> {
                Log.e(TAG, "Error STOMP: $raw")
            }
            else -> {
                Log.d(TAG, "Comando STOMP no manejado: $command")
            }
        }
    }

    /**
     * Procesa mensaje entrante (MESSAGE frame)
     */
    private fun handleIncomingMessage(raw: String) {
        try {
            val separator = raw.indexOf("\n\n")
            val headersPart = if (separator >= 0) raw.substring(0, separator) else raw
            val body = if (separator >= 0 && separator + 2 < raw.length)
                raw.substring(separator + 2).trimEnd('\u0000')
            else ""

            // Extraer destino del header
            val destination = headersPart.lines()
                .firstOrNull { it.startsWith("destination:") }
                ?.substringAfter("destination:")
                ?.trim() ?: ""

            // A frame without a destination header gives an empty destination, which matches no
            // branch below and is dropped.
            Log.d(TAG, "Mensaje de: $destination")

            // Branches are tested by substring in this order, so the first of /messages, /typing,
            // /read and /errors found in the destination decides the handling.
            when {
                destination.contains("/messages") -> {
                    try {
                        // Gson can return null for an empty body, so a null result emits nothing.
                        val messageDto: MessageDto? = gson.fromJson(body, MessageDto::class.java)
                        if (messageDto != null) {
                            val message = messageDto.toDomain()
                            scope.launch {
                                _messageReceived.emit(message)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parseando mensaje: ${e.message}", e)
                    }
                }
                destination.contains("/typing") -> {
                    try {
                        val json = JSONObject(body)
                        // A typing frame without a userId is dropped; isTyping defaults to false
                        // when absent.
                        val userId = json.optString("userId", "")
                        val isTyping = json.optBoolean("isTyping", false)
                        if (userId.isNotEmpty()) {
                            scope.launch {
                                _typingEvent.emit(TypingEvent(userId, isTyping))
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parseando typing: ${e.message}", e)
                    }
                }
                destination.contains("/read") -> {
                    try {
                        val json = JSONObject(body)
                        // A read frame without a userId is dropped.
                        val userId = json.optString("userId", "")
                        if (userId.isNotEmpty()) {
                            scope.launch {
                                _readEvent.emit(ReadEvent(userId))
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parseando read: ${e.message}", e)
                    }
                }
                destination.contains("/errors") -> {
                    // Server errors from the user queue are only logged and reach no flow.
                    Log.e(TAG, "Error del servidor: $body")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error procesando mensaje STOMP", e)
        }
    }

    /**
     * Envía frame SUBSCRIBE
     */
    private fun subscribe(destination: String) {
        // Blocked until CONNECTED, so onOpen's CONNECT frame always precedes any SUBSCRIBE.
        if (!isConnected.get()) {
            Log.w(TAG, "No conectado, no se puede suscribir a $destination")
            return
        }
        // Each SUBSCRIBE gets a fresh id, so the third subscription ever sent is sub-3.
        subscriptionId++
        sendStompFrame(STOMP_SUBSCRIBE, mapOf(
            "id" to "sub-$subscriptionId",
            "destination" to destination
        ), "")
    }

    /**
     * Envía mensaje a destino STOMP
     */
    private fun sendToDestination(destination: String, body: String) {
        // Outgoing application frames are dropped with a warning while no session is up; nothing
        // is queued for later.
        if (!isConnected.get()) {
            Log.w(TAG, "No conectado, no se puede enviar a $destination")
            return
        }
        sendStompFrame(STOMP_SEND, mapOf(
            "destination" to destination,
            "content-type" to "application/json"
        ), body)
    }

    /**
     * Construye y envía frame STOMP
     */
    private fun sendStompFrame(command: String, headers: Map<String, String>, body: String) {
        // Frame layout is the command line, one key:value line per header, a blank line, the body
        // and a NUL byte; header values are written as given.
        try {
            val frame = StringBuilder().apply {
                append("$command\n")
                headers.forEach { (key, value) ->
                    append("$key:$value\n")
                }
                append("\n")
                append(body)
                append("\u0000") // NULL terminator para STOMP
            }.toString()

            // A null socket counts as a failed send, and OkHttp's send returns false once the
            // socket is closing or closed, so the frame is only logged as lost.
            val sent = webSocket?.send(frame) ?: false
            if (!sent) {
                Log.w(TAG, "No se pudo enviar frame STOMP: $command (websocket null o cerrado)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error enviando frame STOMP $command: ${e.message}")
        }
    }
}
