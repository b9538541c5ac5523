/*
 * Declares the Retrofit endpoints for the wallet: balance, paged transaction lists, withdrawal,
 * recharge, Mercado Pago payment-intent creation, and a balance check. Paged calls return
 * PaginatedResponse of TransactionDto inside ApiResponse. Single actions return one
 * TransactionDto.
 */
package com.priletec.app.data.remote.api

import com.priletec.app.data.remote.dto.common.ApiResponse
import com.priletec.app.data.remote.dto.common.PaginatedResponse
import com.priletec.app.data.remote.dto.wallet.CreatePaymentIntentRequestDto
import com.priletec.app.data.remote.dto.wallet.MercadoPagoPreferenceResponseDto
import com.priletec.app.data.remote.dto.wallet.RechargeRequest
import com.priletec.app.data.remote.dto.wallet.TransactionDto
import com.priletec.app.data.remote.dto.wallet.WalletDto
import com.priletec.app.data.remote.dto.wallet.WithdrawRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// ═══════════════════════════════════════════════════════════════
// Wallet
// ═══════════════════════════════════════════════════════════════

interface WalletApi {
    
    @GET("wallet")
    suspend fun getWallet(): ApiResponse<WalletDto>
    
    /**
     * Withdrawals, recharges and the full list all share the same page shape. Kotlin callers that
     * omit arguments send page=0&size=20.
     */
    @GET("wallet/transactions/withdrawals")
    suspend fun getWithdrawals(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): ApiResponse<PaginatedResponse<TransactionDto>>
    
    @GET("wallet/transactions/recharges")
    suspend fun getRecharges(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): ApiResponse<PaginatedResponse<TransactionDto>>
    
    @POST("wallet/withdraw")
    suspend fun withdraw(
        @Body request: WithdrawRequest
    ): ApiResponse<TransactionDto>
    
    @POST("wallet/recharge")
    suspend fun recharge(
        @Body request: RechargeRequest
    ): ApiResponse<TransactionDto>

    /**
     * Posts to "wallet/recharge/payment-intent" and returns a Mercado Pago preference DTO rather
     * than a TransactionDto.
     */
    @POST("wallet/recharge/payment-intent")
    suspend fun createMercadoPagoPreference(
        @Body request: CreatePaymentIntentRequestDto
    ): ApiResponse<MercadoPagoPreferenceResponseDto>
    
    @GET("wallet/transactions")
    suspend fun getTransactions(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20
    ): ApiResponse<PaginatedResponse<TransactionDto>>
    
    /**
     * The Int amount is written into the path, so checking 150 calls "wallet/check-balance/150".
     * The reply is a Boolean wrapped in ApiResponse.
     */
    @GET("wallet/check-balance/{amount}")
    suspend fun checkBalance(
        @Path("amount") amount: Int
    ): ApiResponse<Boolean>
}
