package com.priletec.app.presentation.screens.cards

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * Puente JavaScript→Android para el formulario de tarjeta. Corre en un hilo
 * de fondo del WebView; volvemos al hilo principal antes de avisar.
 */
internal class PuenteTarjeta(
    private val alRecibirToken: (String) -> Unit,
    private val alFallar: (String) -> Unit,
) {
    private val principal = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun onCardToken(token: String?) {
        // Null or blank tokens go to alFallar; both callbacks run on the main thread, not the
        // bridge thread.
        principal.post {
            if (token.isNullOrBlank()) alFallar("No se pudo validar la tarjeta")
            else alRecibirToken(token)
        }
    }
}
