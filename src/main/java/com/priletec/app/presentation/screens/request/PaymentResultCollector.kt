/*
 * Turns each payment status emitted into the view model's shared state, but only while the view
 * model's create state holds an awaiting payment request id. A "failure" value sets a cancellation
 * message at once. Any other status shows a loading message and polls the payment repository until
 * it reports "CAPTURED", then marks success. If no check confirms the payment, it sets an
 * in-progress message instead.
 */
package com.priletec.app.presentation.screens.request

import com.priletec.app.util.Resource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class PaymentResultCollector(
    private val viewModel: RequestViewModel
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val status = value
        val awaitingId = viewModel._state.value.createState.awaitingPaymentRequestId
        // Both the status and the awaiting id must be non-null; otherwise the emission is ignored
        // and state is untouched.
        if (status != null && awaitingId != null) {
            // Resets the stored result to null before acting on the status.
            viewModel.paymentResultStore.result.value = null
            if (status == "failure") {
                viewModel._state.update {
                    it.copy(createState = it.createState.copy(
                        paymentMessage = "El pago fue cancelado o rechazado. Puedes intentarlo de nuevo."
                    ))
                }
            } else {
                viewModel._state.update {
                    it.copy(createState = it.createState.copy(loadingMessage = "Confirmando tu pago..."))
                }
                // Poll the payment status up to 10 times, waiting 2 s after each unconfirmed check
                repeat(10) {
                    // Error or other non-Success results are treated like an unconfirmed status,
                    // so the worst case is 10 calls and about 20 s of waiting.
                    when (val result = viewModel.paymentRepository.getPaymentStatus(awaitingId)) {
                        is Resource.Success -> {
                            if (result.data?.status == "CAPTURED") {
                                viewModel._state.update {
                                    it.copy(createState = it.createState.copy(
                                        isSuccess = true,
                                        showSuccessDialog = true,
                                        awaitingPaymentRequestId = null,
                                        loadingMessage = null
                                    ))
                                }
                                // Leaves emit entirely, skipping the remaining polls and the
                                // in-progress message below.
                                return
                            }
                        }
                        else -> {}
                    }
                    delay(2_000)
                }
                // Reached only after all 10 checks miss "CAPTURED"; awaitingPaymentRequestId is
                // left set here.
                viewModel._state.update {
                    it.copy(createState = it.createState.copy(
                        paymentMessage = "Tu pago está en proceso. La request se publicará automáticamente al confirmarse.",
                        loadingMessage = null
                    ))
                }
            }
        }
    }
}
