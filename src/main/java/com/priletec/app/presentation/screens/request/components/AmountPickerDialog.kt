package com.priletec.app.presentation.screens.request.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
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
    PickerListDialog("Total a pagar", opciones, currentTotalPen, onTotalPenChange, onDismiss) { total, color ->
        Text(text = soles(total), color = color, modifier = Modifier.weight(1f))
        Text(
            text = "recibe ${soles(recompensaDelResponder(total))}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
