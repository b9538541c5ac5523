/*
 * Turns PaymentApi responses into Resource results for saved cards, card charges, checkout,
 * earnings and payouts. Each method calls one endpoint inside the private call wrapper. It returns
 * Success when the response's success flag is set, and in most methods only when data is also
 * non-null. Otherwise it returns Error with the server's message, or a fixed Spanish fallback when
 * that message is null. Exceptions thrown during a call become Error through mensajeDeError. The
 * class keeps no state besides the injected API, so its methods need no call order.
 */
package com.priletec.app.data.repository

import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.remote.dto.payment.CreatePayoutBody
import com.priletec.app.data.remote.dto.payment.EarningsEntryDto
import com.priletec.app.data.remote.dto.payment.EarningsSummaryDto
import com.priletec.app.data.remote.dto.payment.PaymentsConfigDto
import com.priletec.app.data.remote.dto.payment.PayoutAccountDto
import com.priletec.app.data.remote.dto.payment.PayoutDto
import com.priletec.app.data.remote.dto.payment.RequestCheckoutDto
import com.priletec.app.data.remote.dto.payment.SavePayoutAccountRequest
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.domain.repository.PaymentRepository
import com.priletec.app.util.Resource
import com.priletec.app.util.mensajeDeError
import javax.inject.Inject

/**
 * Implements the domain PaymentRepository with PaymentApi as its only dependency.
 */
class PaymentRepositoryImpl @Inject constructor(
    private val paymentApi: PaymentApi
) : PaymentRepository {

    override suspend fun getConfig(): Resource<PaymentsConfigDto> = call {
        val r = paymentApi.getConfig()
        // A response with success true but null data still yields Error, falling back to this text
        // when message is null.
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "Error al leer la configuración de pagos")
    }

    override suspend fun getCards(): Resource<List<SavedCardDto>> = call {
        val r = paymentApi.getCards()
        // Unlike most methods here, a successful response with null data becomes an empty list
        // rather than an Error.
        if (r.success) Resource.Success(r.data ?: emptyList())
        else Resource.Error(r.message ?: "No se pudieron leer tus tarjetas")
    }

    override suspend fun addCard(token: String): Resource<SavedCardDto> = call {
        val r = paymentApi.addCard(mapOf("token" to token))
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "No se pudo guardar la tarjeta")
    }

    override suspend fun deleteCard(cardId: String): Resource<Unit> = call {
        val r = paymentApi.deleteCard(cardId)
        // Only the success flag is checked, because the result carries no payload.
        if (r.success) Resource.Success(Unit)
        else Resource.Error(r.message ?: "No se pudo borrar la tarjeta")
    }

    override suspend fun payMessageWithCard(
        messageId: String, token: String, paymentMethodId: String?
    ): Resource<Unit> = call {
        // A null paymentMethodId leaves its key out of the body instead of sending a null value.
        val body = buildMap<String, String> {
            put("token", token)
            paymentMethodId?.let { put("paymentMethodId", it) }
        }
        val r = paymentApi.payMessageWithCard(messageId, body)
        if (r.success) Resource.Success(Unit)
        else Resource.Error(r.message ?: "No se pudo cobrar con esa tarjeta")
    }

    override suspend fun payWithCard(
        requestId: String, token: String, paymentMethodId: String?
    ): Resource<Unit> = call {
        // The map is typed Any because installments is an Int alongside the String fields.
        val body = buildMap<String, Any> {
            put("token", token)
            // Every card charge made through this method sends a single installment.
            put("installments", 1)
            paymentMethodId?.let { put("paymentMethodId", it) }
        }
        val r = paymentApi.payWithCard(requestId, body)
        if (r.success) Resource.Success(Unit)
        else Resource.Error(r.message ?: "No se pudo cobrar con esa tarjeta")
    }

    override suspend fun createCheckout(requestId: String): Resource<RequestCheckoutDto> = call {
        val r = paymentApi.createCheckout(requestId)
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "Error al iniciar el pago")
    }

    override suspend fun getPaymentStatus(requestId: String): Resource<RequestCheckoutDto> = call {
        val r = paymentApi.getPaymentStatus(requestId)
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "Error al consultar el pago")
    }

    override suspend fun getEarningsSummary(): Resource<EarningsSummaryDto> = call {
        val r = paymentApi.getEarningsSummary()
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "Error al obtener ganancias")
    }

    override suspend fun getEarnings(page: Int, size: Int): Resource<List<EarningsEntryDto>> = call {
        val r = paymentApi.getEarnings(page, size)
        // Only the page's content list is returned, so the caller gets no page metadata back from
        // this call.
        if (r.success && r.data != null) Resource.Success(r.data.content)
        else Resource.Error(r.message ?: "Error al obtener el historial")
    }

    override suspend fun savePayoutAccount(request: SavePayoutAccountRequest): Resource<PayoutAccountDto> = call {
        val r = paymentApi.savePayoutAccount(request)
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "Error al guardar la cuenta")
    }

    override suspend fun getPayoutAccounts(): Resource<List<PayoutAccountDto>> = call {
        val r = paymentApi.getPayoutAccounts()
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "Error al obtener cuentas")
    }

    override suspend fun requestPayout(payoutAccountId: String): Resource<PayoutDto> = call {
        // The account id is wrapped in a CreatePayoutBody rather than a plain map like the card
        // calls use.
        val r = paymentApi.requestPayout(CreatePayoutBody(payoutAccountId = payoutAccountId))
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "Error al solicitar el retiro")
    }

    override suspend fun getMyPayouts(): Resource<List<PayoutDto>> = call {
        val r = paymentApi.getMyPayouts()
        if (r.success && r.data != null) Resource.Success(r.data)
        else Resource.Error(r.message ?: "Error al obtener retiros")
    }

    /**
     * Because the function is inline, the block runs inside the calling suspend function and can
     * make suspending API calls. Both API failures and the Resource it builds come back through
     * this single return path.
     */
    private inline fun <T> call(block: () -> Resource<T>): Resource<T> {
        return try {
            block()
        } catch (e: Exception) {
            // Anything thrown as an Exception, such as a network or parsing failure, becomes an
            // Error whose text comes from mensajeDeError, with "Error de conexión" as its
            // fallback. Throwables that are not Exceptions are not caught here.
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }
}
