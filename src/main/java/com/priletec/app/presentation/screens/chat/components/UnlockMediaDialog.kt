package com.priletec.app.presentation.screens.chat.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.priletec.app.domain.model.Message

/**
 * Confirmar el desbloqueo de una media de pago: su precio en Nears y el saldo del usuario, o en
 * modo DIRECTO su precio en S/ (se cobra con tarjeta).
 */
@Composable
fun UnlockMediaDialog(
    message: Message,
    userBalance: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    isDirect: Boolean
) {
    val media = message.content.media
    val priceNears = media?.priceNears ?: 0
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Desbloquear contenido") },
        text = {
            Column {
                if (isDirect) {
                    Text("Precio: S/ %.2f más comisiones. Se cobra con tu tarjeta.".format(media?.pricePen ?: 0.0))
                } else {
                    Text("Precio: $priceNears Nears")
                    Text(
                        "Tu saldo: $userBalance Nears",
                        color = if (userBalance < priceNears) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Desbloquear") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
