package com.priletec.app.presentation.screens.request

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Desplaza el contenido para que el campo de descripción quede visible.
 */
suspend fun bringDescripcionIntoView(descripcionEnVista: BringIntoViewRequester) {
    // Suspends until scrolling ends, so it must be called from a coroutine.
    descripcionEnVista.bringIntoView()
}
