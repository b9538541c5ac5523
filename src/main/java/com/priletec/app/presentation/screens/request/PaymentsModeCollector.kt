/*
 * Ignores the emitted config, including null, and on every emission copies
 * paymentsConfigStore.isDirect into the view model state's isDirect field.
 */
package com.priletec.app.presentation.screens.request

import com.priletec.app.data.remote.dto.payment.PaymentsConfigDto
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class PaymentsModeCollector(
    private val viewModel: RequestViewModel
) : FlowCollector<PaymentsConfigDto?> {
    override suspend fun emit(value: PaymentsConfigDto?) {
        viewModel._state.update { it.copy(isDirect = viewModel.paymentsConfigStore.isDirect) }
    }
}
