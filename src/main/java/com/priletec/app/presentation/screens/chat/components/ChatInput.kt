/*
 * Stateless chat composer: all values come in as parameters and every edit goes back out through
 * the callbacks, so the caller owns the text, the tip state and the sending flags. Expiry disables
 * attaching, sending and typing. Sending only disables the attach and send buttons.
 */
package com.priletec.app.presentation.screens.chat.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Caja de texto con adjuntar y enviar. Con propinas activas, una fila para incluir una propina de
 * 1 a 10 Nears. Mientras se sube una media se muestra su progreso. isWebSocketConnected no
 * bloquea el envío: los mensajes van por HTTP.
 */
@Composable
fun ChatInput(
    messageText: String,
    onMessageTextChange: (String) -> Unit,
    onSendMessage: () -> Unit,
    onShowMediaPicker: () -> Unit,
    isSending: Boolean,
    isExpired: Boolean,
    isWebSocketConnected: Boolean,
    uploadProgress: Float,
    tipsEnabled: Boolean,
    includeTip: Boolean,
    tipAmount: Int,
    onTipToggle: (Boolean) -> Unit,
    onTipAmountChange: (Int) -> Unit
) {
    Surface(tonalElevation = 3.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
            // Shown only strictly between 0 and 1, so no bar appears before an upload reports
            // progress or once it reaches 1.
            if (isSending && uploadProgress > 0f && uploadProgress < 1f) {
                LinearProgressIndicator(progress = { uploadProgress }, modifier = Modifier.fillMaxWidth())
            }
            // The tip row hides once the conversation expires, even if tips are on.
            if (tipsEnabled && !isExpired) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = includeTip, onCheckedChange = onTipToggle)
                    Text("Incluir propina", style = MaterialTheme.typography.bodySmall)
                    if (includeTip) {
                        // Both buttons pass tipAmount ± 1 as is; keeping the amount within a range
                        // is left to onTipAmountChange.
                        IconButton(onClick = { onTipAmountChange(tipAmount - 1) }) {
                            Icon(Icons.Default.Remove, contentDescription = "Menos propina")
                        }
                        Text("$tipAmount Nears", style = MaterialTheme.typography.bodyMedium)
                        IconButton(onClick = { onTipAmountChange(tipAmount + 1) }) {
                            Icon(Icons.Default.Add, contentDescription = "Más propina")
                        }
                    }
                }
            }
            // Attach, text field and send share one row; the field's weight takes whatever width
            // the two buttons leave.
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onShowMediaPicker, enabled = !isExpired && !isSending) {
                    Icon(Icons.Default.AttachFile, contentDescription = "Adjuntar")
                }
                // Stays enabled while sending, so the user can keep typing. It grows up to 4
                // lines.
                OutlinedTextField(
                    value = messageText,
                    onValueChange = onMessageTextChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(if (isExpired) "Conversación expirada" else "Escribe un mensaje...") },
                    enabled = !isExpired,
                    maxLines = 4
                )
                // Disabled only by expiry or an ongoing send; the content of messageText is not
                // checked here.
                IconButton(onClick = onSendMessage, enabled = !isExpired && !isSending) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Enviar")
                }
            }
        }
    }
}
