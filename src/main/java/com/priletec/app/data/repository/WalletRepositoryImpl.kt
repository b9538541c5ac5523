package com.priletec.app.data.repository

import com.priletec.app.data.remote.api.WalletApi
import com.priletec.app.data.remote.dto.toDomain
import com.priletec.app.data.remote.dto.wallet.CreatePaymentIntentRequestDto
import com.priletec.app.data.remote.dto.wallet.RechargeRequest
import com.priletec.app.data.remote.dto.wallet.WithdrawRequest
import com.priletec.app.domain.model.MercadoPagoPreferenceResult
import com.priletec.app.domain.model.Transaction
import com.priletec.app.domain.model.Wallet
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.Resource
import com.priletec.app.util.mensajeDeError
import javax.inject.Inject

/**
 * Keeps no state besides the injected walletApi, so its methods can be called in any order and
 * from separate coroutines.
 */
class WalletRepositoryImpl @Inject constructor(
    private val walletApi: WalletApi
) : WalletRepository {

    override suspend fun getWallet(): Resource<Wallet> {
        return try {
            val response = walletApi.getWallet()
            // Both checks are needed: a response flagged successful but with null data is reported
            // as Error, not as a Success holding null.
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                // Elvis fallback: a server error without a message still yields a readable Error,
                // here "Error al obtener wallet".
                Resource.Error(response.message ?: "Error al obtener wallet")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    /**
     * The returned Boolean is passed through unconverted, so Success(false) still means the
     * request worked; callers must read the value, not just the Resource type.
     */
    override suspend fun checkBalance(amount: Int): Resource<Boolean> {
        return try {
            val response = walletApi.checkBalance(amount)
            if (response.success && response.data != null) {
                Resource.Success(response.data)
            } else {
                Resource.Error(response.message ?: "Error al verificar saldo")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    /**
     * The amount is wrapped in CreatePaymentIntentRequestDto unchanged; no range check happens
     * here, so zero or negative amounts reach the server as given.
     */
    override suspend fun createMercadoPagoPreference(nearsAmount: Int): Resource<MercadoPagoPreferenceResult> {
        return try {
            val response = walletApi.createMercadoPagoPreference(CreatePaymentIntentRequestDto(nearsAmount))
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al iniciar el pago")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    /**
     * A null externalTransactionId is forwarded as null in RechargeRequest; no default is
     * substituted.
     */
    override suspend fun recharge(
        nearsAmount: Int,
        paymentGateway: String,
        externalTransactionId: String?
    ): Resource<Transaction> {
        return try {
            val response = walletApi.recharge(
                RechargeRequest(
                    nearsAmount = nearsAmount,
                    paymentGateway = paymentGateway,
                    externalTransactionId = externalTransactionId
                )
            )
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al recargar")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    /**
     * Every account and phone field is optional and forwarded as given, so checking which fields a
     * withdrawalMethod needs is left to the caller or the server.
     */
    override suspend fun withdraw(
        nearsAmount: Int,
        withdrawalMethod: String,
        bankName: String?,
        accountNumber: String?,
        accountHolderName: String?,
        phoneNumber: String?
    ): Resource<Transaction> {
        return try {
            val response = walletApi.withdraw(
                WithdrawRequest(
                    nearsAmount = nearsAmount,
                    withdrawalMethod = withdrawalMethod,
                    bankName = bankName,
                    accountNumber = accountNumber,
                    accountHolderName = accountHolderName,
                    phoneNumber = phoneNumber
                )
            )
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al retirar")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    /**
     * Only the page's content list is kept, and any other fields of the page DTO are dropped. An
     * empty page gives Success(emptyList()), not Error.
     */
    override suspend fun getTransactions(page: Int, size: Int): Resource<List<Transaction>> {
        return try {
            val response = walletApi.getTransactions(page, size)
            if (response.success && response.data != null) {
                // Each element is converted separately, so one malformed item throws and the catch
                // below turns the whole page into an Error.
                Resource.Success(response.data.content.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener transacciones")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    /**
     * Same paging and mapping as getTransactions, with page and size passed through unchanged.
     */
    override suspend fun getRecharges(page: Int, size: Int): Resource<List<Transaction>> {
        return try {
            val response = walletApi.getRecharges(page, size)
            if (response.success && response.data != null) {
                Resource.Success(response.data.content.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener recargas")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    /**
     * Same paging and mapping as getTransactions; only the endpoint and the fallback message
     * differ.
     */
    override suspend fun getWithdrawals(page: Int, size: Int): Resource<List<Transaction>> {
        return try {
            val response = walletApi.getWithdrawals(page, size)
            if (response.success && response.data != null) {
                Resource.Success(response.data.content.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener retiros")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }
}
