/*
 * Small chat-row composables: a paging spinner, text or media bubbles aligned by sender, centered
 * system lines, voice-message rows and a swipe-to-reply wrapper. Alignment comes from filling the
 * row width and placing the bubble at its start or end. The last function reuses AddCardWebView in
 * saved-card mode, so a stored card's CVV can pay an unlock through ChatViewModel.
 */
package com.priletec.app.presentation.screens.chat

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.domain.model.Message
import com.priletec.app.presentation.screens.cards.AddCardWebView
import com.priletec.app.presentation.screens.chat.components.MessageBubbleBody
import kotlin.math.roundToInt

/** Indicador al cargar una página de mensajes más antiguos. */
@Composable
internal fun LoadingMoreIndicator() {
    Box(modifier = Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
    }
}

/** Burbuja de texto o media: propia a la derecha, del otro a la izquierda. */
@Composable
internal fun MessageBubble(
    message: Message,
    isOwnMessage: Boolean,
    onClick: () -> Unit = {}
) {
    val color = if (isOwnMessage) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
    // Corners run topStart, topEnd, bottomEnd, bottomStart, so the 4 dp corner sits at the bottom
    // on the sender's side: bottom right for own messages, bottom left for others.
    val shape = if (isOwnMessage) {
        RoundedCornerShape(16.dp, 16.dp, 4.dp, 16.dp)
    } else {
        RoundedCornerShape(16.dp, 16.dp, 16.dp, 4.dp)
    }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (isOwnMessage) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        MessageBubbleBody(message, isOwnMessage, color, shape, 0.78f, onClick, {})
    }
}

/** Mensaje del sistema, centrado y sin burbuja de usuario. */
@Composable
internal fun SystemMessageBubble(message: Message, modifier: Modifier = Modifier) {
    // Uses the system event's display text first, then the plain text, then an empty string.
    Text(
        text = message.content.systemEvent?.displayMessage ?: message.content.text.orEmpty(),
        modifier = modifier.fillMaxWidth().padding(horizontal = 24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.Center
    )
}

/** Mensaje de voz. */
@Composable
internal fun VoiceMessageBubble(message: Message, isOwnMessage: Boolean, isDarkTheme: Boolean) {
    // Colours follow the theme, not the sender; isOwnMessage only picks the side.
    val color = if (isDarkTheme) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.primary
    val contentColor = if (isDarkTheme) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onPrimary
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (isOwnMessage) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        Surface(color = color, contentColor = contentColor, shape = RoundedCornerShape(16.dp)) {
            Row(
                modifier = Modifier.padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Mic, contentDescription = null)
                // Falls back to "Mensaje de voz" when the message has no text.
                Text(message.content.text ?: "Mensaje de voz", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** Deslizar la burbuja hacia la derecha (más de 64 dp) responde a ese mensaje. */
@Composable
internal fun SwipeToReplyMessageBubble(
    message: Message,
    onReply: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Keyed by message id, so a reused slot showing another message starts back at 0.
    var offsetX by remember(message.id) { mutableFloatStateOf(0f) }
    // 64 dp in pixels for the current density, e.g. 176 px at density 2.75.
    val threshold = with(LocalDensity.current) { 64.dp.toPx() }
    // Each drag delta is added and clamped to 0..1.5 × threshold, so a leftward drag never moves
    // the bubble and it stops at 96 dp. When the drag ends, onReply runs only if the offset
    // reached the threshold. Either way the bubble jumps back to 0 with no animation.
    Box(
        modifier = modifier
            .offset { IntOffset(offsetX.roundToInt(), 0) }
            .draggable(
                orientation = Orientation.Horizontal,
                state = rememberDraggableState { delta -> offsetX = (offsetX + delta).coerceIn(0f, threshold * 1.5f) },
                onDragStopped = {
                    if (offsetX >= threshold) onReply()
                    offsetX = 0f
                }
            )
    ) {
        content()
    }
}

/** Formulario de CVV de la tarjeta guardada para pagar el desbloqueo (modo DIRECTO). */
@Composable
internal fun SavedCardPaymentContent(tarjeta: SavedCardDto, mpPublicKey: String, viewModel: ChatViewModel) {
    // Saved-card mode of the form: only the CVV is asked for, the token goes to cobrarDesbloqueo,
    // and closing returns to the card selector through volverAlSelectorDeTarjeta.
    AddCardWebView(
        publicKey = mpPublicKey,
        onSuccess = { viewModel.cobrarDesbloqueo(it) },
        onDismiss = { viewModel.volverAlSelectorDeTarjeta() },
        cardId = tarjeta.id,
        cardBrand = tarjeta.brand,
        cardLastFourDigits = tarjeta.lastFourDigits
    )
}
