/*
 * Lets the sender set a price and an optional caption for a photo or video before sending. There
 * are two pricing modes: whole Nears, or a soles amount in direct mode. It holds no state: every
 * change goes out through the callbacks and comes back as new parameters, and onConfirm sends with
 * whatever values the caller holds.
 */
package com.priletec.app.presentation.screens.chat.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlin.math.roundToInt

/**
 * Precio de la media antes de enviarla. Con Nears: de 0 (gratis) a maxPrice. En modo DIRECTO: lo
 * que recibe el responder en S/, de minPricePen a maxPricePen, y lo que paga el comprador.
 */
@Composable
fun MediaPriceDialog(
    mediaType: String,
    price: Int,
    maxPrice: Int,
    isDirect: Boolean,
    pricePen: Double,
    minPricePen: Double,
    maxPricePen: Double,
    onPricePenChange: (Double) -> Unit,
    totalComprador: (Double) -> Double,
    caption: String?,
    onPriceChange: (Int) -> Unit,
    onCaptionChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (mediaType == "VIDEO") "Precio del video" else "Precio de la foto") },
        text = {
            Column {
                if (isDirect) {
                    // An empty or inverted range means charging isn't possible, so only the notice
                    // is shown.
                    if (maxPricePen > minPricePen) {
                        Text("Recibes: S/ %.2f".format(pricePen))
                        Slider(
                            value = pricePen.toFloat().coerceIn(minPricePen.toFloat(), maxPricePen.toFloat()),
                            onValueChange = { onPricePenChange((it * 10).roundToInt() / 10.0) },
                            valueRange = minPricePen.toFloat()..maxPricePen.toFloat()
                        )
                        // The buyer total comes from totalComprador and is recomputed from
                        // pricePen on each recomposition.
                        Text(
                            "El comprador paga: S/ %.2f".format(totalComprador(pricePen)),
                            style = MaterialTheme.typography.bodySmall
                        )
                    } else {
                        Text("Esta conversación no permite cobrar por contenido.")
                    }
                } else {
                    // A price of 0 reads as "Gratis". With maxPrice 0 there is no slider, so the
                    // price can't change here.
                    Text(if (price == 0) "Gratis" else "Precio: $price Nears")
                    if (maxPrice > 0) {
                        // steps counts the stops between the two ends, so maxPrice − 1 gives one
                        // stop per whole Nears. For example, maxPrice 5 gives 4 steps and
                        // positions 0 through 5.
                        Slider(
                            value = price.toFloat(),
                            onValueChange = { onPriceChange(it.roundToInt()) },
                            valueRange = 0f..maxPrice.toFloat(),
                            steps = (maxPrice - 1).coerceAtLeast(0)
                        )
                        Text("Máximo: $maxPrice Nears", style = MaterialTheme.typography.bodySmall)
                    }
                }
                // A null caption shows as empty, and edits go to onCaptionChange.
                OutlinedTextField(
                    value = caption.orEmpty(),
                    onValueChange = onCaptionChange,
                    label = { Text("Descripción (opcional)") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Enviar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
