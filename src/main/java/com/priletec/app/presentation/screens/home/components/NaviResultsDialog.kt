/*
 * Shows a one-button alert dialog that summarizes finished posts, with one block per
 * NaviPostResult. The title is singular for one result and otherwise includes the count. The body
 * is a scrollable column capped at 360dp. Each block shows the description, then either a takedown
 * notice or the earnings line. Both the button and an outside dismissal call onDismiss, so the
 * caller decides when the dialog stops showing.
 */
package com.priletec.app.presentation.screens.home.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.priletec.app.domain.model.NaviPostResult
import com.priletec.app.util.soles

/** "Tus publicaciones terminaron" — resumen de las publicaciones terminadas con lo recaudado por cada una. */
@Composable
fun NaviResultsDialog(results: List<NaviPostResult>, onDismiss: () -> Unit) {
    // An empty list draws nothing at all, so onDismiss can never fire from here and the caller
    // must clear its own state.
    if (results.isEmpty()) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Entendido") } },
        title = {
            Text(
                if (results.size == 1) "Tu publicación terminó"
                else "Tus publicaciones terminaron (${results.size})",
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(
                Modifier.fillMaxWidth().heightIn(max = 360.dp).verticalScroll(rememberScrollState())
            ) {
                // The index is used only to decide where separators go.
                results.forEachIndexed { index, r ->
                    Text(r.description.ifBlank { "Publicación" }, fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall, maxLines = 2,
                        overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(4.dp))
                    // A taken-down post never shows earnings, even if it collected some before
                    // removal.
                    if (r.wasTakenDown) {
                        Text(
                            "Fue retirada por reportes (${r.reportCount}). No se te pagó lo recaudado.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                        )
                    } else {
                        // earnedPen wins whenever it is non-null and is formatted by soles;
                        // otherwise the raw count is used, e.g. null earnedPen with earnedNears
                        // 120 gives "120 Nears".
                        val recaudado = r.earnedPen?.let { soles(it) } ?: "${r.earnedNears} Nears"
                        // The report segment is added only when reportCount is above zero.
                        Text(
                            "Recaudaste $recaudado · ${r.unlockCount} desbloqueos" +
                                (if (r.reportCount > 0) " · ${r.reportCount} reportes" else ""),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // With 3 results, separators follow only indices 0 and 1, so none trails the
                    // last entry.
                    if (index < results.lastIndex) {
                        Spacer(Modifier.height(10.dp))
                        HorizontalDivider()
                        Spacer(Modifier.height(10.dp))
                    }
                }
            }
        },
    )
}
