/*
 * Shows a modal picker of saved payment cards so the user can choose one for a payment or switch
 * to another payment method. CardPickerDialog keeps no state of its own. It draws the list it is
 * given. Tapping a card row passes that card to onPick, and the bottom button calls onOtherMethod.
 * The optional total changes only the subtitle text. Dismiss requests do nothing, so the caller
 * must stop composing the dialog after either callback fires.
 */
package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.presentation.theme.NearOrange
import java.util.Locale

/**
 * Nothing here closes the dialog. It stays on screen for as long as the caller keeps calling this
 * function, even after onPick or onOtherMethod has run.
 */
@Composable
fun CardPickerDialog(
    cards: List<SavedCardDto>,
    total: Double?,
    onPick: (SavedCardDto) -> Unit,
    onOtherMethod: () -> Unit,
) {
    // Dismiss requests are ignored: the user must either choose a card or tap
    // "Otro método".
    Dialog(onDismissRequest = {}) {
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            Column(Modifier.padding(20.dp)) {
                Text(
                    "¿Qué tarjeta usar para el pago?",
                    style = MaterialTheme.typography.titleMedium,
                    color = Color(0xFF111827),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    buildString {
                        append("Elige una tarjeta guardada o selecciona una nueva")
                        // With a total of 19.9 the subtitle ends in "para completar el pago de S/.
                        // 19.90." When the total is null, the sentence ends right after "nueva"
                        // with a period.
                        if (total != null) {
                            append(" para completar el pago de S/. ")
                            // Locale.US keeps the decimal separator a dot whatever the device
                            // locale is, and %.2f always prints exactly two decimals.
                            append(String.format(Locale.US, "%.2f", total))
                            append('.')
                        } else {
                            append('.')
                        }
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = Color(0xFF4B5563),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(16.dp))

                // The same gray is used for every card border and for the "Otro método" button
                // border, so all the outlines match.
                val borderGray = Color(0xFFE5E7EB)
                // Rows are spaced 8dp apart. An empty list draws no rows, so only the title, the
                // subtitle and the "Otro método" button are left.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The whole card is the click target, and onPick gets the SavedCardDto of that
                    // row.
                    items(cards) { tarjeta ->
                        Card(
                            modifier = Modifier.fillMaxWidth().clickable { onPick(tarjeta) },
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, borderGray),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surface,
                            ),
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // This badge is decorative. It shows the same gradient and the
                                // "CARD" label for every card, whatever its brand.
                                Box(
                                    modifier = Modifier
                                        .width(46.dp)
                                        .height(32.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(Brush.linearGradient(listOf(NearOrange, Color(0xFFFB923C)))),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        "CARD",
                                        style = MaterialTheme.typography.labelSmall,
                                        fontWeight = FontWeight.ExtraBold,
                                        color = Color.White,
                                    )
                                }
                                Spacer(Modifier.width(10.dp))
                                // Weight 1f makes this column take the width left over, which
                                // pushes the chevron to the right edge of the row.
                                Column(Modifier.weight(1f)) {
                                    // Null fields fall back to placeholders. A null brand shows as
                                    // "Tarjeta" and null last digits show as "0000", so a brand of
                                    // "Visa" with "1234" shows as "Visa •••• 1234".
                                    Text(
                                        "${tarjeta.brand ?: "Tarjeta"} •••• ${tarjeta.lastFourDigits ?: "0000"}",
                                        style = MaterialTheme.typography.bodySmall,
                                        fontWeight = FontWeight.SemiBold,
                                        color = Color(0xFF111827),
                                    )
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Only the card flagged isDefault gets the "Actual" pill.
                                        // The 5dp spacer is added only together with the pill, so
                                        // other rows start their text with no gap.
                                        if (tarjeta.isDefault) {
                                            Box(
                                                modifier = Modifier
                                                    .clip(RoundedCornerShape(6.dp))
                                                    .background(NearOrange)
                                                    .padding(horizontal = 7.dp, vertical = 1.dp),
                                            ) {
                                                Text(
                                                    "Actual",
                                                    style = MaterialTheme.typography.labelSmall,
                                                    fontWeight = FontWeight.ExtraBold,
                                                    color = Color.White,
                                                )
                                            }
                                            Spacer(Modifier.width(5.dp))
                                        }
                                        // This uses the same "0000" fallback as the title line, so
                                        // both lines always show the same digits.
                                        Text(
                                            "Termina en ${tarjeta.lastFourDigits ?: "0000"}",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = Color(0xFF6B7280),
                                        )
                                    }
                                }
                                // The chevron has a null contentDescription because it is only a
                                // visual cue. The click is handled by the whole card.
                                Icon(
                                    Icons.Filled.ChevronRight,
                                    contentDescription = null,
                                    tint = Color(0xFF9CA3AF),
                                    modifier = Modifier.size(20.dp),
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(10.dp))
                // This button ends the choice without passing a card, because it calls
                // onOtherMethod directly.
                OutlinedButton(
                    onClick = onOtherMethod,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, borderGray),
                ) {
                    Text("Otro método", color = Color(0xFF374151))
                }
            }
        }
    }
}
