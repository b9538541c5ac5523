/*
 * Collects a star rating and an optional review in local state and hands them to onSubmit as a
 * Double and a nullable String; dismissing or cancelling calls onDismiss without submitting.
 */
package com.priletec.app.presentation.screens.messages.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.priletec.app.domain.model.ConversationListItem

/** Calificar (1 a 5 estrellas, comentario opcional) al otro usuario de una conversación terminada. */
@Composable
fun RatingDialog(
    conversation: ConversationListItem,
    onDismiss: () -> Unit,
    onSubmit: (rating: Double, review: String?) -> Unit
) {
    // Zero means no star chosen yet and keeps "Enviar" disabled; both values live only while the
    // dialog is in composition, so reopening it starts from zero and an empty review.
    var rating by remember { mutableIntStateOf(0) }
    var review by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Califica a ${if (conversation.otherUserIsAnonymous) "Anónimo" else conversation.otherUserDisplayName}") },
        text = {
            Column {
                // Tapping star n sets rating to n and fills stars 1 to n: tapping the third gives
                // three filled and two outlined stars, and the submitted rating is 3.0.
                Row {
                    (1..5).forEach { n ->
                        IconButton(onClick = { rating = n }) {
                            Icon(
                                if (n <= rating) Icons.Default.Star else Icons.Default.StarBorder,
                                contentDescription = "$n estrellas",
                                tint = Color(0xFFFFB300)
                            )
                        }
                    }
                }
                // A review that is empty or only whitespace is sent as null, not as a blank
                // string.
                OutlinedTextField(
                    value = review,
                    onValueChange = { review = it },
                    label = { Text("Comentario (opcional)") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onSubmit(rating.toDouble(), review.ifBlank { null }) }, enabled = rating > 0) {
                Text("Enviar")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
