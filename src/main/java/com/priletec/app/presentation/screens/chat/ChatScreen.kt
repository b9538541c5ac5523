/*
 * Renders one chat conversation from the ViewModel's state and sends every user action back
 * through ViewModel methods. It registers the open conversation with ChatEnPantalla while it is
 * shown, and turns camera and photo picker results into image or video selections. Each dialog is
 * drawn only while its state flags allow it: media price, media picker, card choice, CVV entry and
 * unlock confirmation. Scrolling follows a fixed order: the list first scrolls to the newest
 * message, and only after that can reaching the top load older pages. The helpers below build the
 * camera's temporary file URI, format the remaining time and draw the typing row and the no-card
 * notice.
 */
package com.priletec.app.presentation.screens.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.priletec.app.presentation.components.FullScreenMediaViewer
import com.priletec.app.presentation.screens.chat.components.ChatInput
import com.priletec.app.presentation.screens.chat.components.ChatTopBar
import com.priletec.app.presentation.screens.chat.components.MediaPickerDialog
import com.priletec.app.presentation.screens.chat.components.MediaPriceDialog
import com.priletec.app.presentation.screens.chat.components.UnlockMediaDialog
import com.priletec.app.presentation.screens.request.components.CardPickerDialog
import com.priletec.app.util.ChatEnPantalla
import java.io.File

/**
 * Takes only the back-navigation callback; the ViewModel comes from Hilt by default, so callers
 * normally pass nothing else.
 */
@Composable
fun ChatScreen(
    onNavigateBack: () -> Unit,
    viewModel: ChatViewModel = hiltViewModel()
) {
    // Each new state value recomposes the screen, and every dialog, banner and list row below is
    // chosen from this one snapshot.
    val state by viewModel.state.collectAsState()
    // Remembered so the same host survives recomposition; the error effect below shows messages
    // through it and the SnackbarHost at the bottom draws them.
    val snackbarHostState = remember { SnackbarHostState() }
    // One list state is shared by the auto-scroll effect, the load-more condition and the
    // LazyColumn, so all three see the same scroll position.
    val listState = rememberLazyListState()
    // Used for the camera permission check and to create the temporary photo file.
    val context = LocalContext.current

    // URI temporal para la cámara
    var tempImageUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Full screen media viewer: null = cerrado, Pair(url, mediaType) = abierto
    var fullScreenMedia by remember { mutableStateOf<Pair<String, String>?>(null) }

    // Registrar esta conversación como activa mientras el Composable esté en pantalla,
    // y quitarla cuando se destruya.
    val idAbierta = state.conversation?.id
    // Keyed on the conversation id, so nothing is registered while the conversation is still null.
    // When the id changes or the screen leaves composition, onDispose runs with the id captured
    // for that key, so salir always receives the same id that entrar got.
    DisposableEffect(idAbierta) {
        if (idAbierta != null) ChatEnPantalla.entrar(idAbierta)
        // The null check mirrors the one in entrar; a null key registers nothing and so removes
        // nothing.
        onDispose { if (idAbierta != null) ChatEnPantalla.salir(idAbierta) }
    }

    // Launcher para la cámara (guarda a URI en almacenamiento)
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        if (success && tempImageUri != null) {
            // TakePicture writes the photo into the URI passed to launch and returns only success,
            // so the URI is read back from tempImageUri. It is rememberSaveable so it survives
            // activity recreation while the camera app is in front. The double bang is needed
            // because a delegated var cannot be smart-cast after the null check.
            viewModel.onImageSelected(tempImageUri!!)
        }
    }

    // Launcher para elegir imagen (Photo Picker)
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let { viewModel.onImageSelected(it) }
    }

    // Launcher para elegir video (Photo Picker)
    val videoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let { viewModel.onVideoSelected(it) }
    }

    // Permiso de cámara
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Crear URI temporal para guardar la foto
            val uri = createTempCameraUri(context) { tempImageUri = it }
            // createTempCameraUri has already stored the URI through its callback before
            // returning, so the result handler above finds it set.
            if (uri != null) {
                cameraLauncher.launch(uri)
            } else {
                // A null URI means the file or FileProvider step threw. A denied permission falls
                // through the outer if and shows nothing.
                viewModel.showError("Error al preparar cámara")
            }
        }
    }

    // Mostrar errores
    LaunchedEffect(state.error) {
        // Keyed on the error text, so a new error restarts the effect. showSnackbar suspends until
        // the snackbar is dismissed or times out, and only then is the error cleared. If the error
        // changes sooner, the old coroutine is cancelled and the new text is shown instead.
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // Auto-scroll al último mensaje
    var scrolledToBottom by remember { mutableStateOf(false) }
    LaunchedEffect(state.messages.lastOrNull()?.id) {
        // Keyed on the last message's id, so edits to existing messages and older pages added
        // above don't scroll. The empty check avoids scrolling to index -1.
        if (state.messages.isNotEmpty()) {
            try {
                // Animates to the last message index; an empty list never reaches here, so the
                // index is at least 0.
                listState.animateScrollToItem(state.messages.size - 1)
            } finally {
                // Inside finally so the flag is set even when the animation is cancelled, for
                // example by a user scroll or a newer message restarting this effect. Without it,
                // loading older pages could stay blocked.
                scrolledToBottom = true
            }
        }
    }

    // Cargar más mensajes al llegar arriba
    val shouldLoadMore = remember {
        // Becomes true once the first visible index is 3 or less, that is within four rows of the
        // top, and only after the first scroll to the bottom, while more pages exist and none is
        // loading. The index also counts the loading row when it is shown.
        derivedStateOf {
            // Reads state through the collected State delegate, so the derived value follows state
            // changes even though remember has no keys.
            val visibleItem = listState.firstVisibleItemIndex
            scrolledToBottom && visibleItem <= 3 && state.hasMoreMessages && !state.isLoadingMore
        }
    }

    // Keyed on the boolean, so loading starts only on a false-to-true change. For example, near
    // the top the value turns true and a page loads; isLoadingMore then makes it false; if the
    // list is still near the top when loading ends, it turns true again and the next page loads.
    LaunchedEffect(shouldLoadMore.value) {
        if (shouldLoadMore.value) {
            viewModel.loadMoreMessages()
        }
    }

    // Diálogo de selección de media
    if (state.showMediaPickerDialog) {
        // Camera clicks check the permission first. Gallery and video clicks use the system photo
        // picker, which needs no runtime permission here.
        MediaPickerDialog(
            onDismiss = { viewModel.hideMediaPicker() },
            onCameraClick = {
                // Verificar permiso de cámara antes de abrirla
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    val uri = createTempCameraUri(context) { tempImageUri = it }
                    if (uri != null) {
                        cameraLauncher.launch(uri)
                    } else {
                        viewModel.showError("Error al preparar cámara")
                    }
                } else {
                    // The answer comes back to cameraPermissionLauncher, which repeats the same
                    // create-URI-then-launch steps only if the permission was granted.
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            },
            onGalleryClick = {
                imagePickerLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                )
            },
            onVideoGalleryClick = {
                // Abrir galería en modo video
                videoPickerLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                )
            }
        )
    }

    // Diálogo de selección de precio para media
    if (state.showMediaPriceDialog && state.selectedMediaType != null) {
        // Shown only while the flag is on and a media type is chosen; the double bang relies on
        // that check. Both price scales, soles and the other amount, are passed with their limits,
        // and totalComprador lets the dialog ask the ViewModel for the buyer's total.
        MediaPriceDialog(
            mediaType = state.selectedMediaType!!,
            price = state.mediaPrice,
            maxPrice = state.maxMediaPrice,
            isDirect = state.isDirect,
            pricePen = state.mediaPricePen,
            minPricePen = state.minMediaPricePen,
            maxPricePen = state.maxMediaPricePen,
            onPricePenChange = viewModel::onMediaPricePenChange,
            totalComprador = { viewModel.totalParaElComprador(it) },
            caption = state.mediaCaption,
            onPriceChange = viewModel::onMediaPriceChange,
            onCaptionChange = viewModel::onMediaCaptionChange,
            onConfirm = viewModel::confirmMediaWithPrice,
            onDismiss = viewModel::cancelMediaSelection
        )
    }

    // Diálogo de selección de tarjeta para DESBLOQUEAR media.
    // Si no hay tarjetas guardadas, avisa para que vaya a Perfil a añadir una.
    if (state.showUnlockCardPicker && state.unlockQuote != null) {
        // With no saved cards the picker would be empty, so a notice is shown instead. Dismissing
        // it cancels the unlock payment the same way the picker's other-method button does.
        if (state.savedCards.isEmpty()) {
            SinTarjetaDialog(
                total = state.unlockQuote!!.totalAmount,
                onDismiss = { viewModel.cancelarPagoDesbloqueo() }
            )
        } else {
            // Picking a card hands it to the ViewModel; the CVV sheet below then appears once the
            // ViewModel sets unlockCvvCard.
            CardPickerDialog(
                cards = state.savedCards,
                total = state.unlockQuote!!.totalAmount,
                onPick = { card -> viewModel.elegirTarjetaDesbloqueo(card) },
                onOtherMethod = { viewModel.cancelarPagoDesbloqueo() }
            )
        }
    }

    // Sheet para ingresar el CVV de la tarjeta guardada elegida.
    state.unlockCvvCard?.let { tarjeta ->
        viewModel.getMercadoPagoPublicKey()?.let { pk ->
            Dialog(
                onDismissRequest = { viewModel.volverAlSelectorDeTarjeta() },
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                // The sheet is drawn only when both a card is chosen and a public key is
                // available; if the key is null nothing is shown, even with a card set.
                // usePlatformDefaultWidth false lets the surface fill the full width at 72 percent
                // of the height.
                Surface(
                    modifier = Modifier.fillMaxWidth().fillMaxHeight(0.72f),
                    shape = RoundedCornerShape(20.dp)
                ) {
                    // The payment content gets the ViewModel itself, so it can report results
                    // without callbacks passing through this screen.
                    SavedCardPaymentContent(tarjeta = tarjeta, mpPublicKey = pk, viewModel = viewModel)
                }
            }
        }
    }

    // Diálogo de confirmación de desbloqueo de media
    if (state.showUnlockConfirmDialog && state.messageToUnlock != null) {
        // onConfirm reads messageToUnlock again at click time, so it unlocks the message held in
        // state at that moment.
        UnlockMediaDialog(
            message = state.messageToUnlock!!,
            userBalance = state.userBalance,
            onConfirm = { viewModel.unlockMedia(state.messageToUnlock!!) },
            onDismiss = { viewModel.hideUnlockConfirmation() },
            isDirect = state.isDirect
        )
    }

    // Full screen media viewer
    fullScreenMedia?.let { (url, mediaType) ->
        FullScreenMediaViewer(
            mediaUrl = url,
            mediaType = mediaType,
            onDismiss = { fullScreenMedia = null }
        )
    }

    // A Box, so the snackbar can overlay the column. imePadding shrinks the content by the
    // keyboard height, which keeps the input above the keyboard.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .imePadding()
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Top Bar Component
            ChatTopBar(
                isDirect = state.isDirect,
                otherUserName = state.otherUser?.displayName ?: "Usuario",
                otherUserPhotoUrl = state.otherUser?.profilePhotoUrl,
                isAnonymous = state.otherUser?.isAnonymous == true,
                isUserTyping = state.isOtherUserTyping,
                isWebSocketConnected = state.isWebSocketConnected,
                remainingTimeFormatted = formatRemainingTime(state.remainingSeconds),
                userBalance = state.userBalance,
                tipsEnabled = state.tipsEnabled,
                onNavigateBack = onNavigateBack,
                onTipsEnabledChange = viewModel::updateTipsEnabled
            )

            // Messages
            Box(modifier = Modifier.weight(1f)) {
                // Branch order matters. A spinner appears only while loading with no messages; an
                // empty list that is not loading shows the placeholder; any messages at all show
                // the list, even during a reload.
                when {
                    state.isLoading && state.messages.isEmpty() -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    }
                    state.messages.isEmpty() -> {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(32.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(
                                    text = "¡Comienza la conversación!",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.titleMedium,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = "Envía un mensaje para iniciar el chat",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                                    style = MaterialTheme.typography.bodyMedium,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                    else -> {
                        // Rows appear in this order: an optional loading row at the top, then the
                        // messages, then an optional typing row at the bottom.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(16.dp, 8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            if (state.isLoadingMore) {
                                item { LoadingMoreIndicator() }
                            }

                            // Key por id de mensaje.
                            val messages = state.messages
                            // Keyed by message id so rows keep their state when older pages are
                            // added above. Ids must be unique within the list, because LazyColumn
                            // rejects duplicate keys.
                            items(
                                count = messages.size,
                                key = { messages[it].id }
                            ) { index ->
                                val message = messages[index]
                                // Verificar si el mensaje es del usuario actual
                                val isOwnMessage = if (state.isDirect) {
                                    // Chat directo: mensaje es propio si no es recibido
                                    viewModel.isMessageFromMe(message.senderId ?: "")
                                } else {
                                    // Chat de interacción: el creador es el vendedor,
                                    // y los recibidos son mensajes del vendedor
                                    val currentUserIsSeller = state.isCurrentUserCreator
                                    // In interaction chats the sender is compared with the seller
                                    // (the responder), so a message is own exactly when the current
                                    // user's seller role matches that flag. Direct chats compare
                                    // the sender with the current user instead.
                                    val messageIsFromSeller = message.senderId == state.conversation?.responder?.id
                                    // Si el usuario actual es vendedor y el mensaje es recibido -> es propio
                                    // Si el usuario actual es comprador y el mensaje es recibido -> es del vendedor (otro)
                                    currentUserIsSeller && messageIsFromSeller ||
                                    !currentUserIsSeller && !messageIsFromSeller
                                }

                                when {
                                    // Mensaje de audio — tiene precedencia sobre media
                                    message.messageType.name == "AUDIO" -> {
                                        // Audio is checked first, so it shows as audio even with
                                        // media. The bubble theme is the inverse of ownership.
                                        VoiceMessageBubble(
                                            message = message,
                                            isOwnMessage = isOwnMessage,
                                            isDarkTheme = !isOwnMessage
                                        )
                                    }
                                    // Mensaje de media (imagen/video)
                                    message.content.media != null -> {
                                        // Image and video messages get swipe-to-reply and a click
                                        // handler; audio was matched earlier, so an audio message
                                        // with media never reaches here.
                                        SwipeToReplyMessageBubble(
                                            message = message,
                                            onReply = { viewModel.setReplyTo(message) },
                                            modifier = Modifier
                                        ) {
                                            MessageBubble(
                                                message = message,
                                                isOwnMessage = isOwnMessage,
                                                onClick = {
                                                    when {
                                                        // A locked media message always opens the unlock
                                                        // confirmation, whatever its type. Unlocked images
                                                        // and videos open the full-screen viewer with their
                                                        // URL and a type string. Any other type does nothing
                                                        // on click.
                                                        message.content.media.isLocked -> viewModel.showUnlockConfirmation(message)
                                                        message.messageType == com.priletec.app.domain.model.MessageType.IMAGE -> {
                                                            fullScreenMedia = message.content.media.url to "IMAGE"
                                                        }
                                                        message.messageType == com.priletec.app.domain.model.MessageType.VIDEO -> {
                                                            fullScreenMedia = message.content.media.url to "VIDEO"
                                                        }
                                                    }
                                                }
                                            )
                                        }
                                    }
                                    // Mensaje del sistema — no swipeable
                                    message.messageType == com.priletec.app.domain.model.MessageType.SYSTEM -> {
                                        // System messages are not wrapped in the swipe handler, so
                                        // they cannot be replied to.
                                        SystemMessageBubble(
                                            message = message,
                                            modifier = Modifier
                                        )
                                    }
                                    // Mensaje de texto normal
                                    else -> {
                                        // Plain messages can be replied to by swiping but have no
                                        // click action.
                                        SwipeToReplyMessageBubble(
                                            message = message,
                                            onReply = { viewModel.setReplyTo(message) },
                                            modifier = Modifier
                                        ) {
                                            MessageBubble(
                                                message = message,
                                                isOwnMessage = isOwnMessage
                                            )
                                        }
                                    }
                                }
                            }

                            // Indicador de "Escribiendo..." al final de la lista
                            if (state.isOtherUserTyping) {
                                // Added after the message rows, so it sits below the newest
                                // message.
                                item { TypingIndicator() }
                            }
                        }
                    }
                }

                // Banner de expiración
                if (state.isExpired) {
                    // Both banners align to the top of the same Box over the list. If both show,
                    // the reconnection banner is drawn later and covers this one.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.errorContainer)
                            .padding(12.dp)
                            .align(Alignment.TopCenter)
                    ) {
                        Text(
                            text = "Esta conversación ha expirado",
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Banner de reconexión
                if (!state.isWebSocketConnected && !state.isLoading) {
                    // Hidden while isLoading is true, so the banner does not flash during the
                    // first load before the socket connects.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.8f))
                            .padding(8.dp)
                            .align(Alignment.TopCenter)
                    ) {
                        Text(
                            text = "Reconectando...",
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // Input area con indicador de subida
            ChatInput(
                messageText = state.messageText,
                onMessageTextChange = viewModel::onMessageTextChange,
                onSendMessage = viewModel::sendMessage,
                onShowMediaPicker = viewModel::showMediaPicker,
                isSending = state.isSending,
                isExpired = state.isExpired,
                isWebSocketConnected = state.isWebSocketConnected,
                uploadProgress = state.uploadProgress,
                tipsEnabled = state.tipsEnabled,
                includeTip = state.includeTip,
                tipAmount = state.tipAmount,
                onTipToggle = viewModel::onTipToggle,
                onTipAmountChange = viewModel::onTipAmountChange
            )
        }

        // Snackbar
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}

/**
 * Crea una URI temporal nueva para la cámara
 */
internal fun createTempCameraUri(
    context: Context,
    onUriCreated: (Uri) -> Unit
): Uri? {
    // Any exception from file creation or the FileProvider lookup is caught and turned into null,
    // which both callers report with the same error message.
    return try {
        // createTempFile adds its own random part to the timestamped prefix, so each call makes a
        // new file in the app cache directory.
        val tempFile = File.createTempFile(
            "near_camera_${System.currentTimeMillis()}",
            ".jpg",
            context.cacheDir
        )
        // The authority must match a FileProvider declared for this package; if it does not, or
        // the cache path is not configured for it, getUriForFile throws and the catch returns
        // null.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            tempFile
        )
        // The callback runs before the URI is returned, so the caller has stored it before the
        // camera is launched.
        onUriCreated(uri)
        uri
    } catch (e: Exception) {
        // Logs the error with its stack trace under the ChatScreen tag.
        Log.e("ChatScreen", "Error creando URI para cámara: ${e.message}", e)
        null
    }
}

/**
 * Shows a small "Escribiendo..." label, indented a little from the start edge, in the tertiary
 * color.
 */
@Composable
internal fun TypingIndicator() {
    Box(
        modifier = Modifier.padding(start = 8.dp)
    ) {
        Text(
            text = "Escribiendo...",
            color = MaterialTheme.colorScheme.tertiary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Turns seconds into the label shown in the top bar. For example, 3725 gives 1 hour and 5
 * remaining seconds' worth of minutes, 125 / 60 = 2, so "1 h 2 min restantes"; 125 gives "2 min
 * restantes"; 59 gives "Menos de 1 min".
 */
private fun formatRemainingTime(seconds: Long): String {
    // Zero and negative values both mean the time is up, so they never reach the division.
    if (seconds <= 0) return "Expirado"
    
    val hours = seconds / 3600
    // Minutes come from the remainder after the whole hours, so they stay in the range 0 to 59.
    val minutes = (seconds % 3600) / 60
    
    return when {
        hours > 0 -> "$hours h $minutes min restantes"
        minutes > 0 -> "$minutes min restantes"
        else -> "Menos de 1 min"
    }
}

/** Aviso cuando el usuario quiere pagar pero no tiene tarjetas guardadas. */
@Composable
private fun SinTarjetaDialog(total: Double, onDismiss: () -> Unit) {
    // Every way out of the dialog, both the button and an outside tap, calls the same onDismiss.
    // The total uses two decimals under the default locale, so 12.5 shows as 12.50, or 12,50 in
    // locales that use a decimal comma.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Entendido") } },
        title = { Text("Necesitas una tarjeta") },
        text = {
            Text(
                "Desbloquear este contenido cuesta S/ %.2f. Guarda una tarjeta en Perfil, Metodos de pago, y vuelve aqui.".format(total)
            )
        }
    )
}
