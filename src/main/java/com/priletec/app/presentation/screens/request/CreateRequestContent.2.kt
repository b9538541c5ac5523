package com.priletec.app.presentation.screens.request

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Negro translucido para el relleno del radio
val COLOR_RADIO_RELLENO = Color(0x1F000000)

// Gris oscuro semitransparente para el borde del radio
val COLOR_RADIO_BORDE = Color(0x8C1A1A1A)

/**
 * Emits nothing, not even the top spacer, when location is missing or the count is null, so
 * callers need no extra check.
 */
@Composable
private fun AvisoDeCobertura(puedenAceptar: Int?, veran: Int?, hayUbicacion: Boolean) {
    // Sin ubicacion o sin conteo no hay nada que mostrar.
    if (!hayUbicacion || puedenAceptar == null) return

    // Zero and negative counts both take the "nobody nearby" branch, matching the test below.
    val icono = if (puedenAceptar > 0) Icons.Default.Groups else Icons.Default.Schedule
    val titulo: String
    val detalle: String?
    if (puedenAceptar > 0) {
        titulo = when (puedenAceptar) {
            1 -> "1 persona puede aceptarla ahora"
            else -> "$puedenAceptar personas pueden aceptarla ahora"
        }
        // The detail line appears only when more people will see it than can accept; equal or
        // smaller counts show the title alone.
        detalle = if (veran != null && veran > puedenAceptar) {
            "Otras $veran la veran desde mas lejos y pueden acercarse"
        } else {
            null
        }
    } else {
        titulo = "Nadie cerca en este momento"
        detalle = when {
            // A null count and a zero or negative one get the same message.
            veran == null || veran <= 0 -> "Seguira visible mientras dure, por si alguien pasa por la zona"
            else -> "${veran} personas la veran desde mas lejos y pueden acercarse"
        }
    }

    // This gap belongs to the notice, so it goes away with it.
    Spacer(Modifier.height(10.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative icon; the title text carries the meaning.
        Icon(
            imageVector = icono,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.width(8.dp))
        Column {
            Text(
                text = titulo,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium
            )
            if (detalle != null) {
                Text(
                    text = detalle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
