package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.priletec.app.util.soles
import kotlin.math.ceil

/**
 * Modo directo: el solicitante elige el TOTAL en S/ que pagará, desde [totalMinPen] y luego cada
 * sol hasta S/ 100; cada opción muestra lo que recibe quien responde. Tocar una la entrega a
 * [onTotalPenChange] y cierra el diálogo.
 */
@Composable
fun AmountPickerDialog(
    currentTotalPen: Double,
    totalMinPen: Double,
    recompensaDelResponder: (Double) -> Double,
    onTotalPenChange: (Double) -> Unit,
    onDismiss: () -> Unit
) {
    val opciones = (listOf(totalMinPen) + (ceil(totalMinPen).toInt()..100).map { it.toDouble() }).distinct()
    val listState = rememberLazyListState()

    // Al abrir, el total actual queda visible cerca del inicio.
    LaunchedEffect(Unit) {
        val idx = opciones.indexOf(currentTotalPen)
        if (idx > 2) listState.scrollToItem(idx - 2)
    }

    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            Column(modifier = Modifier.padding(vertical = 16.dp)) {
                Text(
                    text = "Total a pagar",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
                )
                LazyColumn(state = listState, modifier = Modifier.heightIn(max = 360.dp)) {
                    items(opciones) { total ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onTotalPenChange(total)
                                    onDismiss()
                                }
                                .padding(horizontal = 24.dp, vertical = 12.dp)
                        ) {
                            Text(
                                text = soles(total),
                                color = if (total == currentTotalPen) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                                modifier = Modifier.weight(1f)
                            )
                            Text(
                                text = "recibe ${soles(recompensaDelResponder(total))}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}
