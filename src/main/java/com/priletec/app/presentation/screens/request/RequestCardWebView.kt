/*
 * Shows AddCardWebView filled in with a saved card's id, brand and last four digits. The value
 * AddCardWebView passes on success goes to cobrarConTarjeta, and dismissing calls cancelarCvv.
 */
package com.priletec.app.presentation.screens.request

import androidx.compose.runtime.Composable
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.presentation.screens.cards.AddCardWebView

@Composable
fun RequestCardWebView(
    tarjeta: SavedCardDto,
    pk: String,
    viewModel: RequestViewModel
) {
    // Cobra la tarjeta guardada; el valor recibido al cancelar se ignora.
    AddCardWebView(
        publicKey = pk,
        onSuccess = { viewModel.cobrarConTarjeta(it) },
        onDismiss = { viewModel.cancelarCvv() },
        cardId = tarjeta.id,
        cardBrand = tarjeta.brand,
        cardLastFourDigits = tarjeta.lastFourDigits
    )
}
