package com.priletec.app.presentation.screens.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.domain.model.ConversationListItem
import com.priletec.app.domain.model.ConversationStatus
import com.priletec.app.domain.model.RequestStatus
import com.priletec.app.domain.repository.ChatRepository
import com.priletec.app.domain.repository.RequestRepository
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel para la pantalla de Mensajes.
 * Carga conversaciones y solicitudes pendientes en paralelo.
 */
@HiltViewModel
class MessagesViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val walletRepository: WalletRepository,
    private val requestRepository: RequestRepository,
    private val tokenManager: TokenManager,
    private val paymentsConfigStore: PaymentsConfigStore
) : ViewModel() {

    private val _state = MutableStateFlow(MessagesState())
    val state: StateFlow<MessagesState> = _state.asStateFlow()

    // Set de IDs de conversaciones archivadas (locales)
    private val _archivedConversationIds = mutableSetOf<String>()

    // ===== LIFECYCLE =====

    init {
        // The refresh is requested before observing, so a later config emission updates
        // isDirect.
        paymentsConfigStore.refresh()
        // Observa el modo de pagos para adaptar la UI
        observarModoDePagos()
        // Cargar estado de archivados persistido
        viewModelScope.launch {
            // The archived IDs are added before loading the conversations, inside the same
            // coroutine, so the first filtered list already leaves out conversations archived in
            // earlier sessions.
            _archivedConversationIds.addAll(tokenManager.getArchivedConversations())
            loadConversations()
        }
        loadPendingRequests()
        loadRespondingRequests()
        loadUserBalance()
    }

    // ===== CARGA DE DATOS =====

    /** Carga la lista de conversaciones del backend */
    fun loadConversations() {
        viewModelScope.launch {
            // Any previous error is cleared at the start so a stale message does not stay on
            // screen during the reload.
            _state.update { it.copy(isLoading = true, error = null) }
            when (val result = chatRepository.getConversationsList()) {
                is Resource.Success -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            conversations = result.data ?: emptyList(),
                            error = null
                        )
                    }
                    // Verificar cuáles ya fueron calificadas
                    checkRatedConversations()
                }
                is Resource.Error -> {
                    _state.update {
                        it.copy(isLoading = false, error = result.message)
                    }
                }
                is Resource.Loading -> {
                    _state.update { it.copy(isLoading = true) }
                }
            }
        }
    }

    /** Carga solicitudes pendientes del usuario */
    fun loadPendingRequests() {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingPending = true) }
            // Only the first 50 requests (page 0) are read. Pending means ACCEPTED or DELIVERED;
            // other statuses are dropped.
            when (val result = requestRepository.getMyCreatedRequests(0, 50)) {
                is Resource.Success -> {
                    // Mostrar solicitudes que están esperando respuesta
                    val pending = result.data?.filter {
                        it.status == RequestStatus.ACCEPTED ||
                        it.status == RequestStatus.DELIVERED
                    } ?: emptyList()
                    _state.update {
                        it.copy(
                            isLoadingPending = false,
                            pendingRequests = pending
                        )
                    }
                }
                is Resource.Error -> {
                    _state.update { it.copy(isLoadingPending = false) }
                }
                else -> {}
            }
        }
    }

    /** Carga el saldo de recompensas del usuario */
    fun loadUserBalance() {
        viewModelScope.launch {
            when (val result = walletRepository.getWallet()) {
                is Resource.Success -> {
                    // Shows 0 when the wallet data is null. Errors leave the previous balance in
                    // place.
                    val nears = result.data?.withdrawableNears ?: 0
                    _state.update { it.copy(nearsBalance = nears) }
                }
                else -> { /* Ignorar error cargando saldo */ }
            }
        }
    }

    /** Refresca toda la información (pull-to-refresh) */
    fun refreshConversations() {
        viewModelScope.launch {
            _state.update { it.copy(isRefreshing = true, error = null) }

            // All three requests start together, so the refresh takes as long as the slowest one.
            // isRefreshing stays true until all of them return.
            val conversationsDeferred = async { chatRepository.getConversationsList() }
            val pendingDeferred = async { requestRepository.getMyCreatedRequests(0, 50) }
            val respondingDeferred = async { requestRepository.getMyAcceptedRequests(0, 50) }

            val conversationsResult = conversationsDeferred.await()
            val pendingResult = pendingDeferred.await()
            val respondingResult = respondingDeferred.await()

            // Any result that is not Success keeps the current list. Only an Error sets the error
            // message; Loading clears it.
            val conversations = if (conversationsResult is Resource.Success) {
                conversationsResult.data ?: emptyList()
            } else {
                _state.value.conversations
            }

            val pending = if (pendingResult is Resource.Success) {
                pendingResult.data?.filter {
                    it.status == RequestStatus.ACCEPTED || it.status == RequestStatus.DELIVERED
                } ?: emptyList()
            } else {
                _state.value.pendingRequests
            }

            val responding = if (respondingResult is Resource.Success) {
                respondingResult.data?.filter {
                    it.status == RequestStatus.ACCEPTED
                } ?: emptyList()
            } else {
                _state.value.respondingRequests
            }

            _state.update {
                it.copy(
                    isRefreshing = false,
                    conversations = conversations,
                    pendingRequests = pending,
                    respondingRequests = responding,
                    error = if (conversationsResult is Resource.Error) conversationsResult.message else null
                )
            }

            // Verificar cuáles ya fueron calificadas
            if (conversations.isNotEmpty()) {
                // Skipped when the list is empty, since there would be no COMPLETED conversations
                // to verify.
                checkRatedConversations()
            }
        }
    }

    // ===== ACCIONES =====

    /** Cambia el tab seleccionado */
    fun onTabSelected(tab: MessagesTab) {
        _state.update { it.copy(selectedTab = tab) }
    }

    /** Limpia el error */
    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    /** Filtra conversaciones según el tab seleccionado y excluyendo archivadas */
    fun getFilteredConversations(): List<ConversationListItem> {
        val base = _state.value.conversations.filter {
            // Excluir si está archivada localmente, si es EXPIRED en backend, o si isExpired local
            val isArchived = _archivedConversationIds.contains(it.id)
            // A conversation is hidden if the backend marks it EXPIRED or if its isExpired
            // flag is true, so it disappears even before the server status changes.
            val isExpired = it.status == ConversationStatus.EXPIRED || it.isExpired
            !(isArchived || isExpired)
        }
        return when (_state.value.selectedTab) {
            // Only this tab sorts, newest updatedAt first. SIN_RESPONDER keeps the order the
            // backend returned.
            MessagesTab.RECIENTES -> base.sortedByDescending { it.updatedAt }
            MessagesTab.SIN_RESPONDER -> base.filter { it.unreadCount > 0 }
            MessagesTab.FAVORITOS -> emptyList() // No implementado todavía
        }
    }

    // ===== CALIFICACIÓN =====

    /** Muestra el diálogo de calificación para una conversación */
    fun showRatingDialog(conversation: ConversationListItem) {
        _state.update {
            it.copy(
                showRatingDialog = true,
                conversationToRate = conversation
            )
        }
    }

    /** Oculta el diálogo de calificación */
    fun hideRatingDialog() {
        _state.update {
            it.copy(
                showRatingDialog = false,
                conversationToRate = null
            )
        }
    }

    /** Envía la calificación al backend */
    fun rateUser(rating: Double, review: String?) {
        // The target conversation is read before launching. If the dialog was already hidden, no
        // request is sent.
        val conversation = _state.value.conversationToRate ?: return

        viewModelScope.launch {
            // Intentar calificar como solicitante primero
            val resultResponder = requestRepository.rateResponder(
                requestId = conversation.requestId,
                rating = rating,
                review = review
            )

            // The rating is tried as responder first, then as requester. An error containing "Ya
            // calificaste" counts as success, because the rating already exists. A Loading result
            // ends the attempt without trying the requester path.
            when (resultResponder) {
                is Resource.Success -> {
                    // Metemos el ID a la lista de calificadas
                    markAsRated(conversation.id)
                    return@launch
                }
                is Resource.Error -> {
                    // Si ya calificó, tratar como éxito
                    if (resultResponder.message?.contains("Ya calificaste") == true) {
                        markAsRated(conversation.id)
                        return@launch
                    }
                    // De lo contrario, seguir intentando como receptor por si acaso
                }
                else -> return@launch
            }

            // Si falló antes, intentar calificar como receptor
            val resultRequester = requestRepository.rateRequester(
                requestId = conversation.requestId,
                rating = rating,
                review = review
            )

            when (resultRequester) {
                is Resource.Success -> {
                    markAsRated(conversation.id)
                }
                is Resource.Error -> {
                    // A null message becomes an empty string. It then never matches "Ya
                    // calificaste", so an empty error is set and the dialog closes.
                    val errorMsg = resultRequester.message ?: ""
                    if (errorMsg.contains("Ya calificaste")) {
                        markAsRated(conversation.id)
                    } else {
                        _state.update {
                            it.copy(error = errorMsg, showRatingDialog = false, conversationToRate = null)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /** Helper para marcar una conversación como calificada y cerrar el diálogo */
    private fun markAsRated(conversationId: String) {
        _state.update {
            it.copy(
                showRatingDialog = false,
                conversationToRate = null,
                ratedConversationIds = it.ratedConversationIds + conversationId
            )
        }
    }

    /** Verifica en el backend cuáles conversaciones ya tienen calificaciones registradas */
    fun checkRatedConversations() {
        viewModelScope.launch {
            // This reads the state at the time the coroutine runs. Only COMPLETED conversations
            // can be rated, and IDs already marked locally are skipped to avoid repeat lookups.
            val completedConversations = _state.value.conversations.filter {
                it.status == ConversationStatus.COMPLETED
            }

            // Solo verificar las que no están ya en el set
            val toVerify = completedConversations.filter {
                it.id !in _state.value.ratedConversationIds
            }

            // Returns early so no state update happens when there is nothing to check.
            if (toVerify.isEmpty()) return@launch

            // Consultar cada solicitud
            val verifiedRatedIds = toVerify.map { conversation ->
                async {
                    // A failed lookup, whether an exception or a non-success result, counts as
                    // "not rated". This keeps one request from failing the whole awaitAll batch,
                    // and that conversation is checked again on the next load.
                    try {
                        // Ir a la raíz (Request) para ver si tiene rating
                        // Usamos el requestId que también tenemos en el modelo
                        when (val result = requestRepository.getRequestById(conversation.requestId)) {
                            is Resource.Success -> {
                                val req = result.data
                                // Si tiene alguna de las calificaciones, contar como rated
                                if (req?.responderRating != null || req?.requesterRating != null) {
                                    conversation.id
                                } else null
                            }
                            else -> null
                        }
                    } catch (e: Exception) {
                        null
                    }
                }
            }.awaitAll().filterNotNull().toSet()

            // New IDs are merged with the existing set, never replacing it. The state is left
            // untouched when none were found.
            if (verifiedRatedIds.isNotEmpty()) {
                _state.update {
                    it.copy(ratedConversationIds = it.ratedConversationIds + verifiedRatedIds)
                }
            }
        }
    }

    /** Archiva una conversación localmente y la agrega al set de archivados */
    fun archiveConversation(conversationId: String) {
        // The in-memory set is updated right away so getFilteredConversations excludes the item at
        // once. Persisting it to storage happens in the background.
        _archivedConversationIds.add(conversationId)
        viewModelScope.launch {
            tokenManager.addArchivedConversation(conversationId)
        }

        // Refrescar la UI inmediatamente (la lista se filtrará)
        _state.update { current ->
            val newList = current.conversations.filter { it.id != conversationId }
            // The conversation is also removed from the state list, so the UI updates even though
            // getFilteredConversations is only re-read on a state change.
            current.copy(conversations = newList)
        }
    }

    /** Deshace el archivado de una conversación */
    fun undoArchiveConversation(conversationId: String) {
        // The conversation was removed from the state list when archived, so a reload is needed to
        // bring it back. The reload runs after the stored set is updated.
        _archivedConversationIds.remove(conversationId)
        viewModelScope.launch {
            tokenManager.removeArchivedConversation(conversationId)
            // Volver a cargar para que vuelva a aparecer
            loadConversations()
        }
    }

    /** Carga las solicitudes en las que el usuario responde actualmente (ACCEPTED) */
    fun loadRespondingRequests() {
        viewModelScope.launch {
            // Only ACCEPTED requests count as active. An error here is written to the same error
            // field used by the conversation list.
            when (val result = requestRepository.getMyAcceptedRequests(0, 50)) {
                is Resource.Success -> {
                    val active = result.data?.filter {
                        it.status == RequestStatus.ACCEPTED
                    } ?: emptyList()
                    _state.update { it.copy(respondingRequests = active) }
                }
                is Resource.Error -> {
                    _state.update { it.copy(error = result.message) }
                }
                else -> {}
            }
        }
    }

    // ===== HELPERS =====

    /** Observa cambios en el config de pagos para actualizar el state */
    private fun observarModoDePagos() {
        // Valor inicial rápido
        _state.update { it.copy(isDirect = paymentsConfigStore.isDirect) }
        // Observar cambios futuros via Flow
        viewModelScope.launch {
            // The emitted value is ignored. isDirect is re-read so the state always matches the
            // store.
            paymentsConfigStore.config.collect { _ ->
                _state.update { it.copy(isDirect = paymentsConfigStore.isDirect) }
            }
        }
    }
}
