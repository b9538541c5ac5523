/*
 * Two trust modes, each pairing a value string with a Spanish display label.
 */
package com.priletec.app.presentation.screens.request

// ── Trust mode option ──────────────────────────────────────────────────────

enum class TrustModeOption(val value: String, val displayName: String) {
    ALL("ALL", "Todos"),
    TRUST("TRUST", "Confianza")
}
