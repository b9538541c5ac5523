package com.priletec.app.presentation.screens.wallet

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// ── Tipos de transacción presentados con icono, color y etiqueta ──────────────

private data class TxDisplay(
    val icon: ImageVector,
    val color: Color,
    val label: String
)
