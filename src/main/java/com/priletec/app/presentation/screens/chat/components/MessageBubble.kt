package com.priletec.app.presentation.screens.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.priletec.app.domain.model.MediaType
import com.priletec.app.domain.model.Message

/**
 * Cuerpo de la burbuja: media (borrosa y con candado mientras está bloqueada), texto y propina.
 * widthFraction es el ancho máximo respecto de la pantalla.
 */
@Composable
internal fun MessageBubbleBody(
    message: Message,
    isOwnMessage: Boolean,
    color: Color,
    shape: RoundedCornerShape,
    widthFraction: Float,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val media = message.content.media
    Surface(
        modifier = Modifier
            .widthIn(max = LocalConfiguration.current.screenWidthDp.dp * widthFraction)
            .clip(shape)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        color = color,
        contentColor = contentColorFor(color),
        shape = shape
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            if (media != null) {
                Box(
                    modifier = Modifier.size(200.dp).clip(RoundedCornerShape(12.dp)).background(Color.Black),
                    contentAlignment = Alignment.Center
                ) {
                    AsyncImage(
                        model = if (media.isLocked) media.blurredUrl ?: media.thumbnailUrl else media.thumbnailUrl.ifEmpty { media.url },
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                    if (media.isLocked) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.Lock, contentDescription = null, tint = Color.White)
                            Text("Contenido bloqueado", color = Color.White, style = MaterialTheme.typography.labelMedium)
                            Text(
                                text = media.pricePen?.takeIf { it > 0 }?.let { "S/ %.2f".format(it) } ?: "${media.priceNears} Nears",
                                color = Color.White,
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    } else if (media.mediaType == MediaType.VIDEO) {
                        Icon(Icons.Default.PlayCircle, contentDescription = null, tint = Color.White, modifier = Modifier.size(48.dp))
                    }
                }
            }
            message.content.text?.takeIf { it.isNotBlank() }?.let {
                Text(it, modifier = Modifier.padding(4.dp), style = MaterialTheme.typography.bodyMedium)
            }
            if (message.hasTip && message.tipAmount > 0) {
                Text(
                    text = "Propina: ${message.tipAmount} Nears",
                    modifier = Modifier.padding(horizontal = 4.dp),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/** Cuerpo del lambda de recomposición de la burbuja: vuelve a componer [MessageBubbleBody]. */
internal fun recomposeMessageBubbleBody(
    message: Message,
    isOwnMessage: Boolean,
    colorValue: Long,
    shape: RoundedCornerShape,
    widthFraction: Float,
    onClick: Function0<*>,
    onLongClick: Function0<*>,
    changed: Int,
    composer: Composer,
    flags: Int
): Any? {
    val body: @Composable () -> Unit = {
        MessageBubbleBody(message, isOwnMessage, Color(colorValue.toULong()), shape, widthFraction, { onClick() }, { onLongClick() })
    }
    @Suppress("UNCHECKED_CAST")
    (body as (Composer, Int) -> Unit)(composer, changed or 1)
    return Unit
}
