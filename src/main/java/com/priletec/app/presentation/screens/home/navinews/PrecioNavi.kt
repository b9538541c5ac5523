package com.priletec.app.presentation.screens.home.navinews

import com.priletec.app.data.remote.dto.payment.IapTierDto
import com.priletec.app.util.soles

/**
 * Etiqueta de precio para el acceso a una publicación.
 *
 * - Gratis → "Gratis".
 * - De pago con tramo: se muestra el precio en soles del tramo, o "De pago"
 *   si el tramo no se encuentra.
 * - De pago sin tramo: se muestra el valor en Nears.
 */
fun precioDePublicacion(
    esGratis: Boolean,
    precioNears: Int?,
    tramo: Int?,
    tramos: List<IapTierDto>,
): String = when {
    // Checked first, so a free post never shows a tier price.
    esGratis -> "Gratis"
    tramo != null -> {
        // Only the first tier with a matching level counts; an empty list yields "De pago".
        val precioPen = tramos.firstOrNull { it.level == tramo }?.let { soles(it.pricePen) }
        precioPen ?: "De pago"
    }
    else -> "$precioNears Nears"
}
