/*
 * Declares the Retrofit endpoints for payments: the payment config, checkout and status for a
 * request, saved cards, card payments for requests and messages, payout accounts, payouts, and
 * earnings. Retrofit generates the implementation. Each suspend call resolves its relative path
 * against the base URL of the Retrofit instance and returns its payload wrapped in ApiResponse.
 * The interface holds no state and enforces no call order. The card-payment bodies and replies are
 * untyped maps whose value type is annotated with @JvmSuppressWildcards. Without it, Kotlin would
 * emit Map<String, ? extends Object> in the JVM signature, and Retrofit rejects wildcard parameter
 * types.
 */
package com.priletec.app.data.remote.api

import com.priletec.app.data.remote.dto.common.ApiResponse
import com.priletec.app.data.remote.dto.common.PaginatedResponse
import com.priletec.app.data.remote.dto.payment.CreatePayoutBody
import com.priletec.app.data.remote.dto.payment.EarningsEntryDto
import com.priletec.app.data.remote.dto.payment.EarningsSummaryDto
import com.priletec.app.data.remote.dto.payment.PaymentsConfigDto
import com.priletec.app.data.remote.dto.payment.PayoutAccountDto
import com.priletec.app.data.remote.dto.payment.PayoutDto
import com.priletec.app.data.remote.dto.payment.RequestCheckoutDto
import com.priletec.app.data.remote.dto.payment.SavePayoutAccountRequest
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// ═══════════════════════════════════════════════════════════════
// Payments
// ═══════════════════════════════════════════════════════════════

interface PaymentApi {

    // ── Config ──────────────────────────────────────────────

    /** Returns the payment config. */
    @GET("payments/config")
    suspend fun getConfig(): ApiResponse<PaymentsConfigDto>

    // ── Checkout ─────────────────────────────────────────────

    /** Creates a checkout for a request. */
    @POST("payments/requests/{requestId}/checkout")
    suspend fun createCheckout(
        @Path("requestId") requestId: String
    ): ApiResponse<RequestCheckoutDto>

    /** Gets current payment status for a request. */
    @GET("payments/requests/{requestId}")
    suspend fun getPaymentStatus(
        @Path("requestId") requestId: String
    ): ApiResponse<RequestCheckoutDto>

    // ── Saved cards ──────────────────────────────────────────

    /** Lists the saved cards. */
    @GET("payments/cards")
    suspend fun getCards(): ApiResponse<List<SavedCardDto>>

    /** Saves a new card. */
    @POST("payments/cards")
    suspend fun addCard(
        @Body body: Map<String, String>
    ): ApiResponse<SavedCardDto>

    /** Removes a saved card. */
    @DELETE("payments/cards/{cardId}")
    suspend fun deleteCard(@Path("cardId") cardId: String): ApiResponse<Unit>

    // ── Pay with card ────────────────────────────────────────

    /** Pays a request using a card. */
    @POST("payments/requests/{requestId}/pay-with-card")
    suspend fun payWithCard(
        @Path("requestId") requestId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<Map<String, @JvmSuppressWildcards Any>>

    // ── Pay message via card ─────────────────────────────────

    /** Pays a message using a card. */
    @POST("payments/messages/{messageId}/pay-with-card")
    suspend fun payMessageWithCard(
        @Path("messageId") messageId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<Map<String, @JvmSuppressWildcards Any>>

    // ── Payout accounts ──────────────────────────────────────

    @GET("payout-accounts")
    suspend fun getPayoutAccounts(): ApiResponse<List<PayoutAccountDto>>

    /**
     * Uses the same "payout-accounts" path as getPayoutAccounts, so only the POST verb separates
     * saving from listing. The typed request is serialized by the configured converter as the
     * body, and the reply carries the stored account as a single PayoutAccountDto.
     */
    @POST("payout-accounts")
    suspend fun savePayoutAccount(
        @Body request: SavePayoutAccountRequest
    ): ApiResponse<PayoutAccountDto>

    // ── Payouts ──────────────────────────────────────────────

    @GET("payouts")
    suspend fun getMyPayouts(): ApiResponse<List<PayoutDto>>

    /**
     * Shares the "payouts" path with getMyPayouts, and POST is what makes this a payout request
     * rather than a listing. The reply is the one PayoutDto created from the CreatePayoutBody.
     */
    @POST("payouts")
    suspend fun requestPayout(
        @Body request: CreatePayoutBody
    ): ApiResponse<PayoutDto>

    // ── Earnings ─────────────────────────────────────────────

    @GET("earnings/summary")
    suspend fun getEarningsSummary(): ApiResponse<EarningsSummaryDto>

    /**
     * Kotlin callers that pass no arguments get page=0 and size=20 as query parameters. The first
     * page is therefore requested as "earnings?page=0&size=20", and results come back wrapped in
     * PaginatedResponse.
     */
    @GET("earnings")
    suspend fun getEarnings(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): ApiResponse<PaginatedResponse<EarningsEntryDto>>
}
