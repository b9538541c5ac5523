/*
 * Makes the request screen's startup view model calls, then keeps the map refresh running until
 * the coroutine is cancelled.
 */
package com.priletec.app.presentation.screens.request

import kotlinx.coroutines.awaitCancellation

internal suspend fun runRequestMapRefresh(viewModel: RequestViewModel) {
    viewModel.checkLocationPermission()
    viewModel.refreshWalletBalance()
    viewModel.cargarTarjetas()
    viewModel.iniciarRefrescoDelMapa()
    try {
        // This never returns normally, so cancelling the coroutine is the only way to reach the
        // finally block, which stops the refresh.
        awaitCancellation()
    } finally {
        viewModel.detenerRefrescoDelMapa()
    }
}
