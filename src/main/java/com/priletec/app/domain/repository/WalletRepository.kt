package com.priletec.app.domain.repository

import com.priletec.app.domain.model.MercadoPagoPreferenceResult
import com.priletec.app.domain.model.Transaction
import com.priletec.app.domain.model.Wallet
import com.priletec.app.util.Resource

/**
 * Repositorio de Wallet y Transacciones.
 */
interface WalletRepository {

    /**
     * Obtiene la wallet del usuario.
     */
    suspend fun getWallet(): Resource<Wallet>

    /**
     * Obtiene el historial de transacciones completo.
     */
    suspend fun getTransactions(
        page: Int = 0,
        size: Int = 20
    ): Resource<List<Transaction>>

    /**
     * Obtiene solo las recargas.
     */
    suspend fun getRecharges(
        page: Int = 0,
        size: Int = 20
    ): Resource<List<Transaction>>

    /**
     * Obtiene solo los retiros.
     */
    suspend fun getWithdrawals(
        page: Int = 0,
        size: Int = 20
    ): Resource<List<Transaction>>

    /**
     * Recarga NEARs.
     */
    suspend fun recharge(
        nearsAmount: Int,
        paymentGateway: String,
        externalTransactionId: String? = null
    ): Resource<Transaction>

    /**
     * Crea una preferencia en MercadoPago para recarga.
     */
    suspend fun createMercadoPagoPreference(nearsAmount: Int): Resource<MercadoPagoPreferenceResult>

    /**
     * Retira NEARs.
     */
    suspend fun withdraw(
        nearsAmount: Int,
        withdrawalMethod: String,
        bankName: String? = null,
        accountNumber: String? = null,
        accountHolderName: String? = null,
        phoneNumber: String? = null
    ): Resource<Transaction>

    /**
     * Verifica si tiene saldo suficiente.
     */
    suspend fun checkBalance(amount: Int): Resource<Boolean>
}
