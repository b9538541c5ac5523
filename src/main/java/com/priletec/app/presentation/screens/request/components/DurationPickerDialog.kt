/*
 * Offers a fixed set of durations in minutes, formats them as minutes or hours, and shows them as
 * a list in a dialog. The incoming value is first snapped to the nearest option, so exactly one
 * row is highlighted and scrolled into view. Tapping a row reports its minutes and then closes the
 * dialog.
 */
package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Five 10-minute steps come first, then 60 to 720 in 30-minute steps, giving 28 options. 720 is
 * included because 60 plus 22 steps of 30 lands on it.
 */
val OPCIONES_DURACION = listOf(10, 20, 30, 40, 50) + ((60..720) step 30).toList()

/**
 * For example, 45 gives "45 min", 120 gives "2 h" and 90 gives "1 h 30 min".
 */
fun formatearDuracion(minutos: Int): String = when {
    minutos < 60 -> "$minutos min"
    minutos % 60 == 0 -> "${minutos / 60} h"
    else -> "${minutos / 60} h ${minutos % 60} min"
}

/** Devuelve el valor de [OPCIONES_DURACION] más cercano a [minutos]. */
fun duracionValida(minutos: Int): Int =
    OPCIONES_DURACION.minByOrNull { kotlin.math.abs(it - minutos) } ?: OPCIONES_DURACION.first()

@Composable
fun DurationPickerDialog(
    currentValue: Int,
    onValueSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Snapping lets the equality check below match a row. On a tie the earlier option wins, so 75
    // becomes 60, and 0 becomes 10.
    val seleccionado = duracionValida(currentValue)
    val listState = rememberLazyListState()

    // Al abrir, desplazar la lista para que el valor actual quede visible cerca del inicio.
    LaunchedEffect(Unit) {
        // Starting the list two rows before the match keeps two shorter options visible above it;
        // for example, 120 sits at index 7, so the list starts at index 5. With Unit as the key,
        // this runs only when the dialog enters composition.
        val idx = OPCIONES_DURACION.indexOf(seleccionado)
        if (idx > 2) listState.scrollToItem(idx - 2)
    }

    // Back or a tap outside the dialog only dismisses it, without reporting a value.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            Column(modifier = Modifier.padding(vertical = 16.dp)) {
                LazyColumn(state = listState) {
                    items(OPCIONES_DURACION) { minutos ->
                        Text(
                            text = formatearDuracion(minutos),
                            color = if (minutos == seleccionado) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The choice is reported before the dialog is asked to close.
                                    onValueSelected(minutos)
                                    onDismiss()
                                }
                                .padding(horizontal = 24.dp, vertical = 12.dp),
                        )
                    }
                }
            }
        }
    }
}
