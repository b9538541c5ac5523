/*
 * Renders a payment-method chooser: a title, an optional total, a scrollable list of saved cards,
 * and a fixed row for other payment methods below a divider. SavedCardRow draws each card and only
 * reports taps through its onClick lambda. The chooser wraps that lambda so the tapped
 * SavedCardDto reaches onPick, and a tap on the bottom row reaches onOtherMethod. No selection
 * state is held here; what happens after a tap is left to the callers' callbacks.
 */
package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.util.soles

/**
 * Selector de tarjeta guardada. Tap en una fila la entrega a [onPick]; la opción de abajo
 * llama a [onOtherMethod] (otra tarjeta / Yape / transferencia).
 */
@Composable
private fun ColumnScope.CardPickerCardContent(
    total: Double?,
    cards: List<SavedCardDto>,
    onPick: (SavedCardDto) -> Unit,
    onOtherMethod: () -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = 20.dp)) {
        Text(
            text = "¿Cómo quieres pagar?",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 22.dp),
        )
        // When total is null, the total line is left out and the list moves up under the title.
        if (total != null) {
            Text(
                text = "Total: ${soles(total)}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 22.dp, vertical = 4.dp),
            )
        }
        Spacer(Modifier.height(10.dp))
        // The list grows with the cards up to 260 dp and scrolls past that, so a long card list
        // cannot push the other-method row off the screen.
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 260.dp),
        ) {
            // Rows are keyed by card id, and Compose rejects two items with the same key, so ids
            // in cards must be unique. Each row's lambda captures its own card, so onPick gets the
            // card that was tapped.
            items(cards, key = { it.id }) { card -> SavedCardRow(card = card, onClick = { onPick(card) }) }
        }
        Spacer(Modifier.height(8.dp))
        HorizontalDivider(modifier = Modifier.padding(horizontal = 22.dp))
        Spacer(Modifier.height(8.dp))
        // The modifier is built first and handed to the Row through let. Order matters: clip comes
        // before clickable so the ripple is cut to the rounded corners, and padding comes after
        // clickable so the padded area is also tappable.
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onOtherMethod)
            .padding(horizontal = 22.dp, vertical = 14.dp)
            .let {
                androidx.compose.foundation.layout.Row(modifier = it, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.OpenInNew, null, modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.width(12.dp))
                    // Weight 1 gives the two text lines all the width left after the icon and
                    // spacer.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = "Otra forma de pago", style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                        Text(text = "Yape, otra tarjeta o transferencia", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
    }
}

@Composable
private fun SavedCardRow(card: SavedCardDto, onClick: () -> Unit) {
    // This uses the same clip, clickable and padding order as the other-method row, so both kinds
    // of row look and respond alike.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 22.dp, vertical = 10.dp),
    ) {
        Icon(Icons.Default.CreditCard, null, modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(12.dp))
        // With fill = false, the text column shrinks to its content instead of stretching, but it
        // is still limited to the width left after the icon.
        Column(modifier = Modifier.weight(1f, fill = false)) {
            // Null fields fall back to placeholders; for example, brand null with lastFourDigits
            // "1234" shows "Tarjeta · 1234".
            Text(text = "${card.brand ?: "Tarjeta"} · ${card.lastFourDigits ?: "••••"}", style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            // A card without an alias shows only the brand and digits line.
            if (card.alias != null) Text(text = card.alias, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
