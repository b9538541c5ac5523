/*
 * Maps each TransactionType to the icon, color and Spanish label used to show a transaction in the
 * wallet. txDisplay is a when expression with no else branch, so Kotlin requires a branch for
 * every enum value, and a new type will not compile until it is mapped here.
 */
package com.priletec.app.presentation.screens.wallet

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.priletec.app.domain.model.TransactionType

// ── Tipos de transacción presentados con icono, color y etiqueta ──────────────

internal data class TxDisplay(
    val icon: ImageVector,
    val color: Color,
    val label: String
)

/** Verde para ingresos, rojo para egresos, gris para comisiones. */
internal val COLOR_INGRESO = Color(0xFF16A34A)
/**
 * These two colors are visible to the whole module, while COLOR_NEUTRO below is only used in this
 * file.
 */
internal val COLOR_EGRESO = Color(0xFFDC2626)
private val COLOR_NEUTRO = Color(0xFF6B7280)

/**
 * Only COMMISSION gets the neutral color. TIP_SENT and TIP_RECEIVED share one icon and differ only
 * in color and label.
 */
internal fun txDisplay(type: TransactionType): TxDisplay = when (type) {
    TransactionType.RECHARGE -> TxDisplay(Icons.Default.AddCircle, COLOR_INGRESO, "Recarga")
    TransactionType.WITHDRAWAL -> TxDisplay(Icons.Default.AccountBalance, COLOR_EGRESO, "Retiro")
    /**
     * This icon is the auto-mirrored variant, so unlike the others here it flips in right-to-left
     * layouts.
     */
    TransactionType.REQUEST_PAYMENT -> TxDisplay(Icons.AutoMirrored.Filled.Send, COLOR_EGRESO, "Pago de request")
    TransactionType.REQUEST_EARNING -> TxDisplay(Icons.Default.TaskAlt, COLOR_INGRESO, "Ganancia de request")
    TransactionType.REQUEST_REFUND -> TxDisplay(Icons.Default.Replay, COLOR_INGRESO, "Reembolso")
    TransactionType.COMMISSION -> TxDisplay(Icons.Default.Percent, COLOR_NEUTRO, "Comisión")
    TransactionType.BONUS -> TxDisplay(Icons.Default.CardGiftcard, COLOR_INGRESO, "Bono")
    TransactionType.TIP_SENT -> TxDisplay(Icons.Default.VolunteerActivism, COLOR_EGRESO, "Propina enviada")
    TransactionType.TIP_RECEIVED -> TxDisplay(Icons.Default.VolunteerActivism, COLOR_INGRESO, "Propina recibida")
    TransactionType.MEDIA_PURCHASE -> TxDisplay(Icons.Default.LockOpen, COLOR_EGRESO, "Compra de contenido")
    TransactionType.MEDIA_SALE -> TxDisplay(Icons.Default.Sell, COLOR_INGRESO, "Venta de contenido")
}
