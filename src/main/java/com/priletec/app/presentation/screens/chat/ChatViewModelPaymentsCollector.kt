/*
 * Refreshes the payment fields in chat state whenever a config arrives. The emitted value is
 * ignored; isDirect and the minimum price are read from paymentsConfigStore.
 */
package com.priletec.app.presentation.screens.chat

import com.priletec.app.data.remote.dto.payment.PaymentsConfigDto
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ChatViewModelPaymentsCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<PaymentsConfigDto> {
    override suspend fun emit(value: PaymentsConfigDto) {
        viewModel._state.update {
            it.copy(
                isDirect = viewModel.paymentsConfigStore.isDirect,
                minMediaPricePen = viewModel.paymentsConfigStore.minRewardPenExacto
            )
        }
    }
}
