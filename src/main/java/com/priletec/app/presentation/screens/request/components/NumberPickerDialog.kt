/*
 * Shows a dialog with a scrolling list of options and returns the tapped one. NumberPickerDialog
 * builds the options from an integer range and delegates to the generic PickerListDialog, which
 * the amount picker also uses. PickerListDialog highlights the option equal to the current value,
 * scrolls near it on open, and on a tap calls onPick and then onDismiss. With minValue 5, maxValue
 * 30 and step 10, the options are 5, 15 and 25: maxValue is listed only when it falls on a step,
 * and a step of zero or less throws.
 */
package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Lista de valores de [minValue] a [maxValue] cada [step]. Tocar uno lo entrega a [onValueChange]
 * y cierra el diálogo.
 */
@Composable
fun NumberPickerDialog(
    title: String,
    currentValue: Int,
    minValue: Int,
    maxValue: Int,
    step: Int,
    suffix: String,
    onValueChange: (Int) -> Unit,
    onDismiss: () -> Unit
) = PickerListDialog(title, (minValue..maxValue step step).toList(), currentValue, onValueChange, onDismiss) { valor, color ->
    Text(text = "$valor $suffix", color = color)
}

/**
 * Diálogo con [title] y la lista [opciones], cada una dibujada por [fila] con el color que marca
 * la actual. Tocar una la entrega a [onPick] y cierra el diálogo.
 */
@Composable
internal fun <T> PickerListDialog(
    title: String,
    opciones: List<T>,
    actual: T,
    onPick: (T) -> Unit,
    onDismiss: () -> Unit,
    fila: @Composable RowScope.(valor: T, color: Color) -> Unit
) {
    val listState = rememberLazyListState()

    // Al abrir, el valor actual queda visible cerca del inicio.
    LaunchedEffect(Unit) {
        // This runs once when the dialog opens. indexOf uses equals and gives -1 when the current
        // value is not an option, which leaves the list at the top. With the current value at
        // index 7, the list starts at index 5, so two options show above it; indices 0 to 2 need
        // no scroll.
        val idx = opciones.indexOf(actual)
        if (idx > 2) listState.scrollToItem(idx - 2)
    }

    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            Column(modifier = Modifier.padding(vertical = 16.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
                )
                // The list is capped at 360 dp and scrolls beyond that.
                LazyColumn(state = listState, modifier = Modifier.heightIn(max = 360.dp)) {
                    items(opciones) { valor ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // onPick runs before onDismiss, so the caller has the new
                                    // value before it closes the dialog.
                                    onPick(valor)
                                    onDismiss()
                                }
                                .padding(horizontal = 24.dp, vertical = 12.dp)
                        ) {
                            // The current option gets the primary color, and every other option
                            // gets onSurface.
                            fila(
                                valor,
                                if (valor == actual) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
        }
    }
}
