package com.priletec.app.presentation.screens.home.navinews

import com.priletec.app.data.remote.dto.payment.PaymentsConfigDto

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Copia los tramos IAP del store al estado cada vez que cambia la configuración de pagos. */
internal class PaymentsTiersCollector(private val viewModel: NaviNewsViewModel) :
    FlowCollector<PaymentsConfigDto> {
    override suspend fun emit(value: PaymentsConfigDto) {
        // The emitted config is not read; tiers are re-read from paymentsConfigStore.iapTiers on
        // each emission.
        viewModel._state.update { it.copy(tiers = viewModel.paymentsConfigStore.iapTiers) }
    }
}
