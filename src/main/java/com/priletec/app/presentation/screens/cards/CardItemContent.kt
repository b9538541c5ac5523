/*
 * Draws one saved card as a row with a card icon, a label built from the brand and last four
 * digits, an optional expiry line, and a delete button. The instance holds the view model and the
 * card data. Calling invoke emits the row, and tapping delete hands the card id to the view model.
 */
package com.priletec.app.presentation.screens.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.priletec.app.data.remote.dto.payment.SavedCardDto

// Content of a saved card row: brand, masked number, expiry and a delete button.
internal class CardItemContent(
    private val viewModel: CardsViewModel,
    private val tarjeta: SavedCardDto,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null content description makes accessibility services skip this icon, and the same
            // holds for the delete icon.
            Icon(
                imageVector = Icons.Default.CreditCard,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // A weight of 1f lets the text column take all the leftover width, which pushes the
            // delete button to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                // The first letter is made upper case, so "visa" becomes "Visa"; a null brand
                // falls back to "Tarjeta".
                val brandLabel = tarjeta.brand?.replaceFirstChar { character ->
                    character.uppercase()
                } ?: "Tarjeta"
                // Missing digits show as "----", so the label reads like "Visa  ••••4242" or "Visa
                // ••••----".
                Text(
                    text = "$brandLabel  ••••${tarjeta.lastFourDigits ?: "----"}",
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                // The expiry line appears only when both month and year are non-null.
                if (tarjeta.expirationMonth != null && tarjeta.expirationYear != null) {
                    // %02d pads the month to two digits, so month 3 prints as "03".
                    Text(
                        text = "Vence %02d/%d".format(
                            tarjeta.expirationMonth,
                            tarjeta.expirationYear,
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The tap calls deleteCard straight away with the card id.
            IconButton(
                onClick = { viewModel.deleteCard(tarjeta.id) },
            ) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = null,
                )
            }
        }
    }
}
