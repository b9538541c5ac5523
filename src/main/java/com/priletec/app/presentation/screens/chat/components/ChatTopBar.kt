/*
 * Builds the chat's top app bar from plain parameters: a back button, the other user's avatar and
 * name, and a status line. In non-direct chats it also shows the Nears balance and a tips switch
 * that reports through onTipsEnabledChange. Anonymity hides both the photo and the name.
 */
package com.priletec.app.presentation.screens.chat.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Barra del chat: el otro usuario (foto, nombre, "Escribiendo..." o el tiempo restante) y, fuera
 * del modo DIRECTO, el saldo en Nears y el interruptor de propinas.
 */
@Composable
fun ChatTopBar(
    isDirect: Boolean,
    otherUserName: String,
    otherUserPhotoUrl: String?,
    isAnonymous: Boolean,
    isUserTyping: Boolean,
    isWebSocketConnected: Boolean,
    remainingTimeFormatted: String,
    userBalance: Int,
    tipsEnabled: Boolean,
    onNavigateBack: () -> Unit,
    onTipsEnabledChange: (Boolean) -> Unit
) {
    TopAppBar(
        navigationIcon = {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
            }
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The clip makes the loaded image circular, and Crop fills the circle without
                // empty bands.
                Box(modifier = Modifier.size(36.dp).clip(CircleShape)) {
                    // The photo loads only when a URL exists and the user is not anonymous.
                    // Otherwise a person icon on the secondary container colour fills the same 36
                    // dp circle.
                    if (otherUserPhotoUrl != null && !isAnonymous) {
                        AsyncImage(model = otherUserPhotoUrl, contentDescription = null, contentScale = ContentScale.Crop)
                    } else {
                        Surface(color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.size(36.dp)) {
                            Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.padding(6.dp))
                        }
                    }
                }
                Column {
                    // Anonymous users always show as "Anónimo", whatever otherUserName holds. Long
                    // names are cut to one line with an ellipsis.
                    Text(
                        text = if (isAnonymous) "Anónimo" else otherUserName,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = when {
                            isUserTyping -> "Escribiendo..."
                            !isWebSocketConnected -> "Sin conexión · $remainingTimeFormatted"
                            else -> remainingTimeFormatted
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        actions = {
            if (!isDirect) {
                // Balance and switch appear only outside direct mode; in direct mode the actions
                // slot stays empty.
                Text("$userBalance Nears", style = MaterialTheme.typography.labelMedium)
                // The switch has no visible label, so the semantics modifier gives it the
                // "Propinas" description for accessibility services.
                Switch(
                    checked = tipsEnabled,
                    onCheckedChange = onTipsEnabledChange,
                    modifier = Modifier.padding(horizontal = 8.dp).semantics { contentDescription = "Propinas" }
                )
            }
        }
    )
}
