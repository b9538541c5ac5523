package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.priletec.app.util.soles
import java.util.Locale

/**
 * Modo directo: el solicitante escribe el TOTAL en S/ que pagará. Se muestra lo que recibe quien
 * responde; Aceptar solo se habilita desde [totalMinPen].
 */
@Composable
fun AmountPickerDialog(
    currentTotalPen: Double,
    totalMinPen: Double,
    recompensaDelResponder: (Double) -> Double,
    onTotalPenChange: (Double) -> Unit,
    onDismiss: () -> Unit
) {
    var texto by remember { mutableStateOf(String.format(Locale.US, "%.2f", currentTotalPen)) }
    val total = texto.replace(',', '.').toDoubleOrNull()
    val valido = total != null && total >= totalMinPen

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Total a pagar") },
        text = {
            Column {
                OutlinedTextField(
                    value = texto,
                    onValueChange = { texto = it },
                    prefix = { Text("S/ ") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Mínimo ${soles(totalMinPen)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (valido) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error
                )
                if (total != null && valido) {
                    Text(
                        text = "Quien responda recibe ${soles(recompensaDelResponder(total))}",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    total?.let(onTotalPenChange)
                    onDismiss()
                },
                enabled = valido
            ) { Text("Aceptar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
