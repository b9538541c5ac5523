/*
 * Draws one conversation row from a ConversationListItem: an avatar, the other user's name and
 * last-message preview, and a trailing slot. The trailing slot depends on status first: a
 * COMPLETED conversation shows "Calificado" or a "Calificar" button according to the caller's
 * isRated, and any other status shows a badge when there are unread messages. Taps on the row go
 * to onClick, and taps on the button go to onRateClick.
 */
package com.priletec.app.presentation.screens.messages.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.priletec.app.domain.model.ConversationListItem
import com.priletec.app.domain.model.ConversationStatus

/**
 * Fila de una conversación: el otro usuario, el último mensaje y los no leídos. Una conversación
 * COMPLETED sin calificar muestra "Calificar".
 */
@Composable
fun ConversationItem(
    conversation: ConversationListItem,
    onClick: () -> Unit,
    onRateClick: () -> Unit,
    isRated: Boolean
) {
    // The rate button takes its own taps, so tapping it calls onRateClick without also triggering
    // the row's onClick.
    Surface(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The request thumbnail stands in when the other user has no profile photo.
            val photo = conversation.otherUserProfilePhoto ?: conversation.requestThumbnail
            // An anonymous user gets the placeholder icon even when a profile photo or thumbnail
            // exists.
            if (photo != null && !conversation.otherUserIsAnonymous) {
                AsyncImage(
                    model = photo,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(56.dp).clip(CircleShape)
                )
            } else {
                Surface(color = MaterialTheme.colorScheme.secondaryContainer, shape = CircleShape, modifier = Modifier.size(56.dp)) {
                    Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.padding(14.dp))
                }
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column only the width left after the avatar and the
            // trailing slot, so long names and previews end in an ellipsis instead of pushing the
            // button off the row.
            Column(modifier = Modifier.weight(1f)) {
                // The name turns bold while unreadCount is above zero.
                Text(
                    text = if (conversation.otherUserIsAnonymous) "Anónimo" else conversation.otherUserDisplayName,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = if (conversation.unreadCount > 0) FontWeight.Bold else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // No preview line is drawn when lastMessage is null; messages sent by me get the
                // "Tú: " prefix.
                conversation.lastMessage?.let { last ->
                    Text(
                        text = (if (last.isFromMe) "Tú: " else "") + last.contentPreview,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // A COMPLETED conversation never shows the unread badge, even with unreadCount above
            // zero.
            if (conversation.status == ConversationStatus.COMPLETED) {
                if (isRated) {
                    Text("Calificado", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    TextButton(onClick = onRateClick) { Text("Calificar") }
                }
            } else if (conversation.unreadCount > 0) {
                // The count is shown as is; for example, 12 unread shows "12".
                Badge { Text("${conversation.unreadCount}") }
            }
        }
    }
}
