/*
 * Drives a chat screen that is opened either by a conversation id or by a request id taken from
 * the navigation arguments. With a conversation id, init loads the conversation, the first message
 * page and the wallet balance, then joins the socket room and starts the socket collectors. With a
 * request id, it first resolves the conversation and then runs the same chain. All screen data
 * lives in one ChatState flow that is replaced through copy, while one-shot outcomes go out on the
 * events flow. Media unlocks are paid with tokens, or in direct-payment mode through a quote, a
 * saved-card picker, a CVV token charge and then the unlock call.
 */
package com.priletec.app.presentation.screens.chat

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.data.remote.websocket.ChatWebSocketService
import com.priletec.app.domain.model.Message
import com.priletec.app.domain.repository.ChatRepository
import com.priletec.app.domain.repository.PaymentRepository
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.Funciones
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt supplies every dependency; savedStateHandle is read only while the fields below are
 * initialised.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    internal val chatRepository: ChatRepository,
    private val walletRepository: WalletRepository,
    internal val webSocketService: ChatWebSocketService,
    private val cloudinaryService: CloudinaryService,
    private val tokenManager: TokenManager,
    private val paymentRepository: PaymentRepository,
    internal val paymentsConfigStore: PaymentsConfigStore,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    // Either conversationId or requestId will be provided
    private val conversationIdArg: String? = savedStateHandle["conversationId"]
    /**
     * Used only when conversationIdArg is null or empty, as the branch in init shows.
     */
    private val requestIdArg: String? = savedStateHandle["requestId"]

    /**
     * Starts empty without a conversation argument and is set once the request-id lookup succeeds;
     * the loaders, the socket join and the senders return early while it is empty.
     */
    internal var conversationId: String = conversationIdArg ?: ""

    /**
     * Internal so that the collector objects, which receive this ViewModel, can read and write the
     * same state.
     */
    internal val _state = MutableStateFlow(ChatState())
    val state: StateFlow<ChatState> = _state.asStateFlow()

    // One-shot eventos: MutableSharedFlow para no repetir al recomponer.
    internal val _events = MutableSharedFlow<ChatEvent>()
    /**
     * Created with the default settings: no replay and no buffer, so an event emitted while nobody
     * collects is dropped, and emit waits for collectors that are still busy.
     */
    val events: SharedFlow<ChatEvent> = _events.asSharedFlow()

    /**
     * Holds the running typing-indicator coroutine so that the next keystroke or a send can cancel
     * it.
     */
    private var typingJob: Job? = null

    /**
     * Payment mode is written to state before any loader runs, and each loader launches its own
     * coroutine, so their results can arrive in any order.
     */
    init {
        // Config de modo de pagos: refrescar + observar para reaccionar luego.
        paymentsConfigStore.refresh()
        // Puts isDirect and minMediaPricePen into state at once, then keeps them in step with
        // later config emissions.
        observarModoDePagos()
        loadCurrentUserId()
        // An empty conversationId argument counts as missing, so the request-id branch is tried
        // next; with neither argument nothing else loads.
        if (!conversationIdArg.isNullOrEmpty()) {
            conversationId = conversationIdArg
            loadConversation()
            loadMessages()
            loadUserBalance()
            connectWebSocket()
            observeWebSocketEvents()
        } else if (!requestIdArg.isNullOrEmpty()) {
            // This path does its own message, balance and socket setup once the real id is known.
            loadConversationByRequestId(requestIdArg)
        }
    }

    /**
     * Leaves the socket connection when the ViewModel is destroyed; the collectors end with
     * viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        webSocketService.disconnect()
    }

    /**
     * firstOrNull reads only the first stored value, so later changes to the user id are not
     * followed; a missing id becomes an empty string.
     */
    private fun loadCurrentUserId() {
        viewModelScope.launch {
            val userId = tokenManager.userId.firstOrNull()
            _state.update { it.copy(currentUserId = userId ?: "") }
        }
    }

    /**
     * Shows the loading state, asks the repository for the conversation linked to the request, and
     * fills state from it or reports why there is none.
     */
    private fun loadConversationByRequestId(requestId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }

            when (val result = chatRepository.getConversationByRequestId(requestId)) {
                is Resource.Success -> {
                    result.data?.let { conversation ->
                        conversationId = conversation.id
                        // Read from the store, not from state: loadCurrentUserId may not have
                        // written it yet.
                        val currentUserId = tokenManager.userId.firstOrNull() ?: ""
                        // If the current user is the requester, the other side is the responder;
                        // any other id, including one that matches neither party, shows the
                        // requester.
                        val otherUser = if (conversation.requester.id == currentUserId) {
                            conversation.responder
                        } else {
                            conversation.requester
                        }
                        // Being the responder is what lets the user attach paid media and marks
                        // them as the creator.
                        val isResponder = conversation.responder.id == currentUserId

                        // Tips are turned off in direct mode whatever the conversation says; a
                        // conversation with 0 remaining seconds opens already expired.
                        _state.update {
                            it.copy(
                                conversation = conversation,
                                otherUser = otherUser,
                                isLoading = false,
                                tipsEnabled = conversation.tipsEnabled && !paymentsConfigStore.isDirect,
                                canSendPaidMedia = isResponder && Funciones.contenidoDePagoEnChat(paymentsConfigStore.isDirect),
                                remainingSeconds = conversation.remainingSeconds,
                                isExpired = conversation.remainingSeconds <= 0,
                                isCurrentUserCreator = isResponder,
                                maxMediaPrice = conversation.originalRewardNears,
                                maxMediaPricePen = conversation.originalRewardPen ?: 0.0
                            )
                        }

                        // Now load messages with the real conversationId
                        loadMessages()
                        // These calls need conversationId, which was set from the result just
                        // above; without it each of them would return early.
                        loadUserBalance()
                        connectWebSocket()
                        observeWebSocketEvents()
                        // Awaited here after the socket work is started; its result is ignored.
                        chatRepository.markConversationAsRead(conversationId)
                    } ?: run {
                        // A success without data is reported as not found but, unlike the error
                        // branch, leaves conversationNotFound unset.
                        _state.update { it.copy(isLoading = false, error = "No se encontró la conversación") }
                    }
                }
                is Resource.Error -> {
                    // Un 404 o "no encontrada" significa que la solicitud no tiene conversación
                    val errorMessage = result.message ?: "Error al cargar conversación"
                    // Matches the raw error text: "HTTP 404" or a message with "no encontrada"
                    // both become the same friendly text, and anything else is shown unchanged.
                    val userFriendlyMessage = when {
                        errorMessage.contains("404") -> "Esta solicitud no tiene una conversación activa"
                        errorMessage.contains("no encontrada") -> "Esta solicitud no tiene una conversación activa"
                        else -> errorMessage
                    }
                    // conversationNotFound is only set on the requestId path.
                    _state.update { it.copy(isLoading = false, error = userFriendlyMessage, conversationNotFound = true) }
                }
                is Resource.Loading -> {}
            }
        }
    }

    /**
     * Loads by the id from the arguments and tolerates a success without data.
     */
    private fun loadConversation() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }

            when (val result = chatRepository.getConversationById(conversationId)) {
                is Resource.Success -> {
                    val conversation = result.data
                    val currentUserId = tokenManager.userId.firstOrNull() ?: ""
                    // With no conversation, null never equals the user id, so otherUser ends up
                    // null.
                    val otherUser = if (conversation?.requester?.id == currentUserId) {
                        conversation?.responder
                    } else {
                        conversation?.requester
                    }
                    // False when the conversation is null, which also turns off paid media.
                    val isResponder = conversation?.responder?.id == currentUserId

                    // With no data: tips follow the payment mode only, remaining time is 0 but
                    // isExpired stays false, and both price caps are 0.
                    _state.update {
                        it.copy(
                            conversation = conversation,
                            otherUser = otherUser,
                            isLoading = false,
                            tipsEnabled = (conversation?.tipsEnabled ?: true) && !paymentsConfigStore.isDirect,
                            canSendPaidMedia = isResponder && Funciones.contenidoDePagoEnChat(paymentsConfigStore.isDirect),
                            remainingSeconds = conversation?.remainingSeconds ?: 0L,
                            isExpired = conversation != null && conversation.remainingSeconds <= 0L,
                            isCurrentUserCreator = isResponder,
                            maxMediaPrice = conversation?.originalRewardNears ?: 0,
                            maxMediaPricePen = conversation?.originalRewardPen ?: 0.0
                        )
                    }

                    // Mark as read
                    chatRepository.markConversationAsRead(conversationId)
                }
                is Resource.Error -> {
                    // Only the error text changes; existing messages and conversation data are
                    // kept.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.message
                        )
                    }
                }
                is Resource.Loading -> {}
            }
        }
    }

    /**
     * Page 0 replaces the list; higher pages hold older messages and are put in front, so the list
     * stays oldest first.
     */
    private fun loadMessages(page: Int = 0) {
        // Nothing is sent before a conversation id exists.
        if (conversationId.isEmpty()) return
        viewModelScope.launch {
            // Page 0 uses the full-screen loader, later pages the smaller one.
            _state.update { if (page == 0) it.copy(isLoading = true) else it.copy(isLoadingMore = true) }

            when (val result = chatRepository.getMessages(conversationId, page)) {
                is Resource.Success -> {
                    // An empty page ends paging: for page 3 returning nothing, currentPage becomes
                    // 3 and hasMoreMessages false, so loadMoreMessages does no more.
                    val newMessages = result.data ?: emptyList()
                    _state.update {
                        it.copy(
                            // Los mensajes más antiguos van al principio de la lista
                            messages = if (page == 0) newMessages else newMessages + it.messages,
                            currentPage = page,
                            hasMoreMessages = newMessages.isNotEmpty(),
                            isLoading = false,
                            isLoadingMore = false
                        )
                    }
                }
                is Resource.Error -> {
                    // Both loading flags are cleared so that neither indicator stays on after a
                    // failure.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            error = result.message
                        )
                    }
                }
                is Resource.Loading -> {}
            }
        }
    }

    /**
     * Balance shown is the withdrawable amount; a failed call leaves the previous value.
     */
    private fun loadUserBalance() {
        viewModelScope.launch {
            when (val result = walletRepository.getWallet()) {
                is Resource.Success -> {
                    // A success without wallet data shows a balance of 0.
                    _state.update { it.copy(userBalance = result.data?.withdrawableNears ?: 0) }
                }
                else -> {}
            }
        }
    }

    /**
     * Asks for the page after the last loaded one: with currentPage 2, page 3 is requested.
     */
    fun loadMoreMessages() {
        val currentState = _state.value
        // Skips while a previous page is loading or after an empty page was seen.
        if (currentState.isLoadingMore || !currentState.hasMoreMessages) return
        loadMessages(currentState.currentPage + 1)
    }

    /**
     * Joins the socket room for the current conversation; no-op while the id is empty.
     */
    private fun connectWebSocket() {
        if (conversationId.isEmpty()) return
        webSocketService.joinConversation(conversationId)
    }

    /**
     * Each stream is collected in its own coroutine because collect suspends until the scope ends.
     */
    private fun observeWebSocketEvents() {
        // Escuchar mensajes nuevos
        viewModelScope.launch {
            // The stream may carry other conversations, so only messages for the current id are
            // taken.
            webSocketService.messageReceived.collect { message ->
                if (message.conversationId == conversationId) {
                    // A message already added by sendMessage is skipped here thanks to the
                    // duplicate check.
                    addMessageToEnd(message)
                    // Marcar como leído si no es mío
                    if (message.senderId != _state.value.currentUserId) {
                        // Only messages from the other side mark the conversation read, compared
                        // against the stored user id.
                        chatRepository.markConversationAsRead(conversationId)
                    }
                }
            }
        }

        // Escuchar indicadores de escritura
        viewModelScope.launch {
            // Typing, read and connection events are each handled by a collector object given this
            // ViewModel.
            webSocketService.typingEvent.collect(ChatViewModelTypingCollector(this@ChatViewModel))
        }

        // Escuchar lecturas
        viewModelScope.launch {
            webSocketService.readEvent.collect(ChatViewModelReadCollector(this@ChatViewModel))
        }

        // Escuchar estado de conexión
        viewModelScope.launch {
            webSocketService.connectionState.collect(ChatViewModelConnectionCollector(this@ChatViewModel))
        }
    }

    /**
     * Updates the text, then restarts the typing indicator: each keystroke sends true and, 3
     * seconds later, false.
     */
    fun onMessageTextChange(text: String) {
        _state.update { it.copy(messageText = text) }

        // Enviar indicador de escritura
        typingJob?.cancel()
        // Cancelling the old job during its delay skips its false, so with keystrokes at 0 s and 2
        // s the false goes out at about 5 s.
        typingJob = viewModelScope.launch {
            if (conversationId.isNotEmpty()) {
                webSocketService.sendTypingIndicator(conversationId, true)
                delay(3000) // Dejar de mostrar typing después de 3 segundos
                webSocketService.sendTypingIndicator(conversationId, false)
            }
        }
    }

    /**
     * Only records the switch; sendMessage decides whether a tip is really sent.
     */
    fun onTipToggle(enabled: Boolean) {
        _state.update { it.copy(includeTip = enabled) }
    }

    /**
     * Keeps the tip between 1 and 10: 0 becomes 1, 15 becomes 10.
     */
    fun onTipAmountChange(amount: Int) {
        _state.update { it.copy(tipAmount = amount.coerceIn(1, 10)) }
    }

    /**
     * Sends the trimmed text, with a tip when the switch is on, and clears the input only after
     * the server accepts it.
     */
    fun sendMessage() {
        val text = _state.value.messageText.trim()
        // Blank text such as "   " and a missing conversation both stop here.
        if (text.isEmpty() || conversationId.isEmpty()) return

        viewModelScope.launch {
            _state.update { it.copy(isSending = true) }

            // Detener indicador de escritura
            typingJob?.cancel()
            // Sent explicitly because the cancelled job may not have reached its own false.
            webSocketService.sendTypingIndicator(conversationId, false)

            // The tip is null unless it is enabled and above 0. After a send, tipAmount is reset
            // to 1.
            val tipAmount = if (_state.value.includeTip && _state.value.tipAmount > 0) {
                _state.value.tipAmount
            } else null

            // includeTip is passed as it stands even when tipAmount is null.
            when (val result = chatRepository.sendTextMessage(
                conversationId = conversationId,
                text = text,
                includeTip = _state.value.includeTip,
                tipAmount = tipAmount
            )) {
                is Resource.Success -> {
                    // A success without data returns here, before the input is cleared and before
                    // any event is sent.
                    val message = result.data ?: return@launch
                    // Added at once; the copy echoed by the socket is dropped by id.
                    addMessageToEnd(message)
                    // Input and tip settings reset after a send: switch off and amount back to 1.
                    _state.update {
                        it.copy(
                            isSending = false,
                            messageText = "",
                            includeTip = false,
                            tipAmount = 1
                        )
                    }
                    // Carries the new message id for the screen to react to.
                    _events.emit(ChatEvent.MessageSent(message.id))

                    // Si se envió propina, actualizar balance
                    if (tipAmount != null) {
                        // Reloaded only when a tip was attached, since plain text does not change
                        // the balance.
                        loadUserBalance()
                    }
                }
                is Resource.Error -> {
                    // The text stays in the input so the user can retry.
                    _state.update { it.copy(isSending = false, error = result.message) }
                    // Same failure sent as a one-shot event, with a fallback when the message is
                    // null.
                    _events.emit(ChatEvent.Error(result.message ?: "Error al enviar"))
                }
                is Resource.Loading -> {}
            }
        }
    }

    // ===== Media handling =====

    fun showMediaPicker() {
        // Opens the dialog for choosing between image and video.
        _state.update { it.copy(showMediaPickerDialog = true) }
    }

    fun hideMediaPicker() {
        _state.update { it.copy(showMediaPickerDialog = false) }
    }

    // Muestra un error en el SnackBar/Toast del chat (p. ej. archivo inválido al elegir media).
    fun showError(message: String) {
        // Reuses the error field that the screen already shows for network failures.
        _state.update { it.copy(error = message) }
    }

    /**
     * Stores the picked image as a string and closes the picker before choosing between the price
     * prompt and a free send.
     */
    fun onImageSelected(uri: Uri) {
        _state.update {
            it.copy(
                selectedMediaUri = uri.toString(),
                selectedMediaType = "IMAGE",
                showMediaPickerDialog = false
            )
        }
        // Si el responder puede cobrar, preguntar por precio.
        // Si no, enviar normalmente sin prompt.
        if (_state.value.canSendPaidMedia) {
            // The selection stays in state until confirmMediaWithPrice or cancelMediaSelection.
            _state.update { it.copy(showMediaPriceDialog = true) }
        } else {
            // Free send: price 0 and no PEN price.
            sendMediaMessage(uri, "IMAGE", 0)
        }
    }

    /**
     * Same flow as onImageSelected with the video type.
     */
    fun onVideoSelected(uri: Uri) {
        _state.update {
            it.copy(
                selectedMediaUri = uri.toString(),
                selectedMediaType = "VIDEO",
                showMediaPickerDialog = false
            )
        }
        // Si el responder puede cobrar, preguntar por precio.
        // Si no, enviar normalmente sin prompt.
        if (_state.value.canSendPaidMedia) {
            // Waits for the user to set a price before sending.
            _state.update { it.copy(showMediaPriceDialog = true) }
        } else {
            // Free send: price 0 and no PEN price.
            sendMediaMessage(uri, "VIDEO", 0)
        }
    }

    /**
     * Keeps the token price within 0 and the conversation cap: with a cap of 50, 80 becomes 50;
     * coerceIn throws if the cap is below 0.
     */
    fun onMediaPriceChange(price: Int) {
        _state.update { it.copy(mediaPrice = price.coerceIn(0, _state.value.maxMediaPrice)) }
    }

    /**
     * Caption is read from state when the media message is finally sent.
     */
    fun onMediaCaptionChange(caption: String) {
        _state.update { it.copy(mediaCaption = caption) }
    }

    /**
     * Needs both a stored URI and type; otherwise it returns and the price dialog stays open.
     */
    fun confirmMediaWithPrice() {
        val uriString = _state.value.selectedMediaUri ?: return
        val mediaType = _state.value.selectedMediaType ?: return
        val esDirecto = _state.value.isDirect
        // The dialog closes before the upload starts.
        _state.update { it.copy(showMediaPriceDialog = false) }
        // En modo DIRECTO se fija el precio en PEN exacto (no se limita con el tope de tokens).
        val precioTokens = if (esDirecto) 0 else _state.value.mediaPrice
        val precioPen = if (esDirecto && _state.value.mediaPricePen > 0) _state.value.mediaPricePen else null
        sendMediaMessage(Uri.parse(uriString), mediaType, precioTokens, precioPen)
    }

    // ========== MEDIOS PAGOS DIRECTOS ==========
    //
    // En modo DIRECTO el responder fija el precio en S/ (lo que recibe) y el comprador
    // paga el total con comisiones. La clave pública de MercadoPago se usa para
    // tokenizar la tarjeta en el dispositivo.

    fun onMediaPricePenChange(precio: Double) {
        // Stored as given, with no clamping here.
        _state.update { it.copy(mediaPricePen = precio) }
    }

    /** Total que paga el comprador por una media con precio "recibe", en modo DIRECTO. */
    fun totalParaElComprador(recibe: Double): Double {
        // The fee factor simplifies to (1 + service rate) × (1 + processing rate); with rates 0.10
        // and 0.05, fixed fee 1.00 and recibe 20, that is 20 × 1.155 + 1 = 24.10.
        val conServicio = 1 + paymentsConfigStore.serviceFeeRate
        val factor = paymentsConfigStore.processingFeeRate * conServicio + conServicio
        val total = recibe * factor + paymentsConfigStore.processingFeeFixedPen
        // Rounds to cents with kotlin.math.round, where a tie goes to the even neighbour.
        return kotlin.math.round(total * 100) / 100
    }

    /** Clave pública de MercadoPago para tokenizar la tarjeta en el dispositivo. */
    fun getMercadoPagoPublicKey(): String? = paymentsConfigStore.mercadoPagoPublicKey

    /**
     * Drops the chosen file, caption and token price, then reopens the picker instead of closing
     * the flow.
     */
    fun cancelMediaSelection() {
        _state.update {
            it.copy(
                selectedMediaUri = null,
                selectedMediaType = null,
                mediaCaption = null, // reset caption so it doesn't leak into the next send
                mediaPrice = 0,
                showMediaPriceDialog = false,
                showMediaPickerDialog = true
            )
        }
    }

    /**
     * Uploads the file, then sends a message with the upload URLs; uploadProgress goes 0, 0.5
     * after the upload, and 1 after the send.
     */
    private fun sendMediaMessage(uri: Uri, mediaType: String, priceNears: Int, pricePen: Double? = null) {
        // No upload starts while the conversation id is missing.
        if (conversationId.isEmpty()) return

        viewModelScope.launch {
            // Progress restarts at 0 for each send.
            _state.update { it.copy(isSending = true, uploadProgress = 0f) }

            try {
                // 1. Subir a Cloudinary
                val uploadResult = if (mediaType == "IMAGE") {
                    // Only "IMAGE" uses the image upload; every other type goes through the video
                    // upload.
                    cloudinaryService.uploadImage(uri)
                } else {
                    cloudinaryService.uploadVideo(uri)
                }

                // The send runs in a separate coroutine, so the try/catch around this block covers
                // only the upload and its result handling.
                uploadResult.onSuccess { uploaded ->
                    _state.update { it.copy(uploadProgress = 0.5f) }

                    // 2. Enviar mensaje con URL
                    viewModelScope.launch {
                        // The caption is read now, so edits made during the upload are included.
                        when (val result = chatRepository.sendMediaMessage(
                            conversationId = conversationId,
                            mediaType = mediaType,
                            mediaUrl = uploaded.url,
                            publicId = uploaded.publicId,
                            thumbnailUrl = uploaded.thumbnailUrl,
                            priceNears = priceNears,
                            pricePen = pricePen,
                            text = _state.value.mediaCaption
                        )) {
                            is Resource.Success -> {
                                // A success without data adds nothing to the list.
                                result.data?.let { message ->
                                    addMessageToEnd(message)
                                }
                                // Clears the selection, caption and token price so that the next
                                // pick starts empty.
                                _state.update {
                                    it.copy(
                                        isSending = false,
                                        uploadProgress = 1f,
                                        // Clear everything media-related so the next send doesn't
                                        // accidentally re-use the previous selection / caption.
                                        selectedMediaUri = null,
                                        selectedMediaType = null,
                                        mediaCaption = null,
                                        mediaPrice = 0,
                                        showMediaPriceDialog = false
                                    )
                                }
                                // The event carries an empty id when the server returned no
                                // message.
                                _events.emit(ChatEvent.MediaSent(result.data?.id ?: ""))
                            }
                            is Resource.Error -> {
                                // The selection and caption stay in state, and progress goes back
                                // to 0.
                                _state.update {
                                    it.copy(
                                        isSending = false,
                                        uploadProgress = 0f,
                                        error = result.message
                                    )
                                }
                                // Same failure sent as a one-shot event.
                                _events.emit(ChatEvent.Error(result.message ?: "Error al enviar"))
                            }
                            is Resource.Loading -> {}
                        }
                    }
                }.onFailure { error ->
                    _state.update {
                        // Upload failures show the cause message; uploadProgress stays where it
                        // was.
                        it.copy(
                            isSending = false,
                            error = "Error al subir: ${error.message}"
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions thrown while uploading or handling the upload result.
                _state.update {
                    it.copy(
                        isSending = false,
                        error = "Error: ${e.message}"
                    )
                }
            }
        }
    }

    // ===== Media unlock =====

    fun showUnlockConfirmation(message: Message) {
        // Keeps the message so the confirm dialog can show it and the unlock can use it.
        _state.update {
            it.copy(showUnlockConfirmDialog = true, messageToUnlock = message)
        }
    }

    /**
     * Closing the dialog also forgets the message.
     */
    fun hideUnlockConfirmation() {
        _state.update {
            it.copy(showUnlockConfirmDialog = false, messageToUnlock = null)
        }
    }

    /**
     * Direct mode goes through the quote and card flow; token mode calls the unlock endpoint
     * directly.
     */
    fun unlockMedia(message: Message) {
        if (conversationId.isEmpty()) return

        // En modo DIRECTO el desbloqueo se cobra con tarjeta (total con comisiones).
        if (_state.value.isDirect) {
            // The card flow reads conversationId, which was checked just above.
            pedirDesgloseYCobrar(message)
            return
        }

        viewModelScope.launch {
            // Token mode charges on the server side; on success the balance is reloaded.
            when (val result = chatRepository.unlockMedia(conversationId, message.id)) {
                is Resource.Success -> {
                    result.data?.let { unlockedMessage ->
                        // Update message in list
                        _state.update { currentState ->
                            val updatedMessages = currentState.messages.map {
                                // Replaces the locked message in place by id, so its position in
                                // the list stays the same.
                                if (it.id == message.id) unlockedMessage else it
                            }
                            currentState.copy(
                                messages = updatedMessages,
                                showUnlockConfirmDialog = false,
                                messageToUnlock = null
                            )
                        }
                        // Sent only when the server returned the unlocked message.
                        _events.emit(ChatEvent.MediaUnlocked(message.id))

                        // Update user balance
                        loadUserBalance()
                    }
                }
                is Resource.Error -> {
                    // The dialog closes on failure too, and the error shows instead.
                    _state.update {
                        it.copy(
                            error = result.message,
                            showUnlockConfirmDialog = false,
                            messageToUnlock = null
                        )
                    }
                }
                is Resource.Loading -> {}
            }
        }
    }

    // ===== Settings =====

    fun updateTipsEnabled(enabled: Boolean) {
        // State changes only after the server accepts; failures leave the switch as it was, with
        // no message.
        if (conversationId.isEmpty()) return

        viewModelScope.launch {
            when (chatRepository.updateTipsSettings(conversationId, enabled)) {
                is Resource.Success -> {
                    // The new value comes from the argument, not from the response.
                    _state.update { it.copy(tipsEnabled = enabled) }
                }
                else -> {}
            }
        }
    }

    /**
     * The screen calls this after showing an error so that it is not shown again.
     */
    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    /**
     * Shared by sendMessage, sendMediaMessage and the socket collector; whichever arrives second
     * is ignored by id, at the cost of a scan of the list.
     */
    internal fun addMessageToEnd(message: Message) {
        _state.update { currentState ->
            // Evitar duplicados
            if (currentState.messages.any { it.id == message.id }) {
                // Returning the same state leaves the flow value unchanged.
                return@update currentState
            }
            currentState.copy(messages = currentState.messages + message)
        }
    }

    // Deslizar un mensaje lo marca como el mensaje al que se responde.
    fun setReplyTo(message: Message) {
        // The message stays selected until replyTo is set again; nothing here clears it.
        _state.update { it.copy(replyTo = message) }
    }

    /**
     * Compares with the stored user id.
     */
    fun isMessageFromMe(senderId: String): Boolean {
        return senderId == _state.value.currentUserId
    }

    // ========== MODO DE PAGOS / DESBLOQUEO DIRECTO ==========

    private fun observarModoDePagos() {
        // Valor inicial + reactivo a los cambios.
        _state.update {
            // Copies the current store values synchronously so that state is filled before any
            // config emission.
            it.copy(
                isDirect = paymentsConfigStore.isDirect,
                minMediaPricePen = paymentsConfigStore.minRewardPenExacto
            )
        }
        // filterNotNull skips emissions before a config is loaded.
        viewModelScope.launch {
            // Later configs are handled by a collector object given this ViewModel.
            paymentsConfigStore.config.filterNotNull().collect(ChatViewModelPaymentsCollector(this@ChatViewModel))
        }
    }

    /**
     * Direct unlock: fetch the price quote, skip payment if already paid, otherwise load saved
     * cards and open the card picker.
     */
    private fun pedirDesgloseYCobrar(message: Message) {
        viewModelScope.launch {
            // isPayingUnlock covers the quote and card requests.
            _state.update { it.copy(showUnlockConfirmDialog = false, isPayingUnlock = true) }
            // Quote is fetched for this message in the current conversation.
            val q = chatRepository.unlockQuote(conversationId, message.id)
            // Any result other than success, Loading included, stops here with a fallback message.
            if (q !is Resource.Success) {
                val err = (q as? Resource.Error)?.message ?: "No se pudo calcular el precio"
                _state.update { it.copy(error = err, isPayingUnlock = false) }
                return@launch
            }
            val quote = q.data
            // Success with no quote gets the same fallback message.
            if (quote == null) {
                _state.update { it.copy(error = "No se pudo calcular el precio", isPayingUnlock = false) }
                return@launch
            }
            // Ya estaba pagado: desbloquea sin volver a cobrar.
            if (quote.alreadyPaid) {
                // Already-paid messages go straight to the unlock call with no card step.
                _state.update { it.copy(isPayingUnlock = false) }
                desbloquearSinCobrar(message)
                return@launch
            }
            // A failed card list becomes an empty list, and the picker opens anyway.
            val cardsResult = paymentRepository.getCards()
            // The cast keeps the data only on success.
            val cards = (cardsResult as? Resource.Success<List<SavedCardDto>>)?.data ?: emptyList()
            // Picker state holds the message, quote and cards for the next steps.
            _state.update {
                it.copy(
                    messageToUnlock = message,
                    unlockQuote = quote,
                    savedCards = cards,
                    showUnlockCardPicker = true,
                    isPayingUnlock = false
                )
            }
        }
    }

    // El usuario eligió una tarjeta guardada: pasamos al modal de CVV (confirmación).
    fun elegirTarjetaDesbloqueo(card: SavedCardDto) {
        // Closes the picker and opens the CVV step with the chosen card.
        _state.update { it.copy(showUnlockCardPicker = false, unlockCvvCard = card) }
    }

    // Cerrar desde CUALQUIER paso de la sheet (selector O CVV): resetea todo el estado del gate.
    fun cancelarPagoDesbloqueo() {
        // Clears the message, quote, picker and card, whichever step is open.
        _state.update {
            it.copy(
                messageToUnlock = null,
                unlockQuote = null,
                showUnlockCardPicker = false,
                unlockCvvCard = null
            )
        }
    }

    // Volver del CVV al selector de tarjeta.
    fun volverAlSelectorDeTarjeta() {
        // Back to the picker; message and quote are kept.
        _state.update { it.copy(showUnlockCardPicker = true, unlockCvvCard = null) }
    }

    // Cobra el desbloqueo con la tarjeta elegida (token) y, al éxito, desbloquea.
    fun cobrarDesbloqueo(token: String) {
        // Needs the message chosen in pedirDesgloseYCobrar; without it nothing is charged.
        val m = _state.value.messageToUnlock ?: return
        // Capturar la marca de la tarjeta antes de limpiarla.
        val brand = _state.value.unlockCvvCard?.brand
        // Charges the message with the card token and the brand read above; on success it unlocks
        // without a second charge.
        viewModelScope.launch {
            // The CVV step closes at once, so the brand has to be read before this.
            _state.update { it.copy(unlockCvvCard = null, isPayingUnlock = true) }
            val r = paymentRepository.payMessageWithCard(m.id, token, brand)
            // After a successful charge the quote and picker are cleared, then the unlock endpoint
            // returns the message.
            if (r is Resource.Success) {
                _state.update { it.copy(unlockQuote = null, showUnlockCardPicker = false) }
                desbloquearSinCobrar(m)
            } else {
                val err = (r as? Resource.Error)?.message ?: "No se pudo cobrar"
                // On failure the picker reopens with the same message and quote so another card
                // can be tried.
                _state.update { it.copy(error = err, showUnlockCardPicker = true, isPayingUnlock = false) }
            }
        }
    }

    // Desbloquea la media sin volver a cobrar y actualiza la lista local.
    private fun desbloquearSinCobrar(message: Message) {
        // Calls the unlock endpoint and, on success, replaces the message in the list and clears
        // all gate state.
        viewModelScope.launch {
            when (val result = chatRepository.unlockMedia(conversationId, message.id)) {
                is Resource.Success -> {
                    // A success without data changes nothing, and no event is sent.
                    result.data?.let { unlockedMessage ->
                        _state.update { st ->
                            st.copy(
                                messages = st.messages.map { if (it.id == message.id) unlockedMessage else it },
                                messageToUnlock = null,
                                unlockQuote = null,
                                showUnlockCardPicker = false,
                                isPayingUnlock = false
                            )
                        }
                        // Same event as the token unlock path.
                        _events.emit(ChatEvent.MediaUnlocked(message.id))
                    }
                }
                else -> {
                    // Anything but success, Loading included, shows an error with a fallback.
                    val err = (result as? Resource.Error)?.message ?: "No se pudo desbloquear"
                    _state.update { it.copy(error = err, isPayingUnlock = false) }
                }
            }
        }
    }
}
