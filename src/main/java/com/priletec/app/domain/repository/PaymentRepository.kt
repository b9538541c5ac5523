package com.priletec.app.domain.repository

import com.priletec.app.data.remote.dto.payment.EarningsEntryDto
import com.priletec.app.data.remote.dto.payment.EarningsSummaryDto
import com.priletec.app.data.remote.dto.payment.PaymentsConfigDto
import com.priletec.app.data.remote.dto.payment.PayoutAccountDto
import com.priletec.app.data.remote.dto.payment.PayoutDto
import com.priletec.app.data.remote.dto.payment.RequestCheckoutDto
import com.priletec.app.data.remote.dto.payment.SavePayoutAccountRequest
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.util.Resource

/**
 * Card payments, checkout, earnings and payouts.
 */
interface PaymentRepository {

    /**
     * Kick off checkout for the given request.
     */
    suspend fun createCheckout(requestId: String): Resource<RequestCheckoutDto>

    /**
     * Pay for a request with a card.
     */
    suspend fun payWithCard(
        requestId: String,
        token: String,
        paymentMethodId: String?,
    ): Resource<Unit>

    /**
     * Pay for a single message with a card.
     */
    suspend fun payMessageWithCard(
        messageId: String,
        token: String,
        paymentMethodId: String?,
    ): Resource<Unit>

    /** Poll current payment status of a request. */
    suspend fun getPaymentStatus(requestId: String): Resource<RequestCheckoutDto>

    /** ── Seller / entity earnings ────────────────────────────────── */

    suspend fun getEarningsSummary(): Resource<EarningsSummaryDto>
    /**
     * Earnings are paged; the defaults request page 0 with 20 entries.
     */
    suspend fun getEarnings(page: Int = 0, size: Int = 20): Resource<List<EarningsEntryDto>>
    suspend fun getPayoutAccounts(): Resource<List<PayoutAccountDto>>
    suspend fun getMyPayouts(): Resource<List<PayoutDto>>
    /**
     * Returns the stored account as a PayoutAccountDto; its id is the kind of value requestPayout
     * expects.
     */
    suspend fun savePayoutAccount(request: SavePayoutAccountRequest): Resource<PayoutAccountDto>
    /**
     * A payout targets exactly one payout account, named by its id, and the created payout is
     * returned as a PayoutDto.
     */
    suspend fun requestPayout(payoutAccountId: String): Resource<PayoutDto>

    /**
     * List the current user's saved cards.
     */
    suspend fun getCards(): Resource<List<SavedCardDto>>

    /**
     * Save a tokenized card.
     */
    suspend fun addCard(token: String): Resource<SavedCardDto>

    /**
     * Delete a saved card.
     */
    suspend fun deleteCard(cardId: String): Resource<Unit>

    /**
     * Fetch the server-side payments config.
     */
    suspend fun getConfig(): Resource<PaymentsConfigDto>
}
