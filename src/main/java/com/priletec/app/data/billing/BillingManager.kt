/*
 * Wraps the callback-based Play Billing client in suspend functions for buying one-time products.
 * Each public call first runs connect(), which reuses a ready client or starts a connection, and
 * throws BillingException when setup does not end OK. purchase() loads product details, stores a
 * one-shot callback in onPurchasesUpdated and launches the purchase sheet; the client's single
 * listener forwards results to that callback. consume() and getUnconsumedPurchases() absorb
 * BillingException and return normally, while getProductDetails() and purchase() report failures
 * through Result.
 */
package com.priletec.app.data.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Compras dentro de la app (Google Play Billing) para desbloquear publicaciones de NaviNews.
 * El id de la publicación viaja en accountIdentifiers.obfuscatedProfileId de la compra.
 */
@Singleton
class BillingManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /** Recibe el resultado de la compra en curso (solo hay una a la vez). */
    private var onPurchasesUpdated: ((BillingResult, List<Purchase>?) -> Unit)? = null

    /**
     * The client keeps one listener for its whole lifetime and forwards to whichever callback is
     * stored; updates that arrive while none is stored are dropped.
     */
    private val client: BillingClient = BillingClient.newBuilder(context)
        .setListener { result, purchases -> onPurchasesUpdated?.invoke(result, purchases) }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /** Conecta con Google Play si hace falta; si no se puede, lanza [BillingException]. */
    private suspend fun connect() {
        // A connected client is reused, so only the first call, or one after a disconnect, waits
        // for setup.
        if (client.isReady) return
        val result = suspendCancellableCoroutine<BillingResult> { cont ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // isActive stops a second resume, for example when the service disconnects
                    // after setup already finished, and stops a resume of a caller that was
                    // cancelled.
                    if (cont.isActive) cont.resume(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    if (cont.isActive) {
                        // A disconnect before setup finishes becomes a SERVICE_DISCONNECTED
                        // result, which then fails the OK check below.
                        cont.resume(
                            BillingResult.newBuilder()
                                .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                                .build()
                        )
                    }
                }
            })
        }
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            throw BillingException("Google Play no está disponible")
        }
    }

    suspend fun getProductDetails(productId: String): Result<ProductDetails> = runCatching {
        connect()
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            )
            .build()
        suspendCancellableCoroutine { cont ->
            client.queryProductDetailsAsync(params) { result, details ->
                val product = details.firstOrNull()
                if (result.responseCode == BillingClient.BillingResponseCode.OK && product != null) {
                    cont.resume(product)
                } else {
                    cont.resumeWithException(BillingException("Producto no disponible"))
                }
            }
        }
    }

    /**
     * Abre la hoja de compra de Google Play. Si el usuario la cierra falla con
     * [BillingCanceledException]; cualquier otro problema, con [BillingException].
     */
    suspend fun purchase(activity: Activity, productId: String, postId: String): Result<Purchase> = runCatching {
        // getOrThrow() rethrows the details failure inside runCatching, so it comes back as this
        // call's failed Result.
        val details = getProductDetails(productId).getOrThrow()
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
            )
            .setObfuscatedProfileId(postId)
            .build()
        suspendCancellableCoroutine { cont ->
            onPurchasesUpdated = { result, purchases ->
                onPurchasesUpdated = null
                val purchase = purchases?.firstOrNull { productId in it.products }
                when {
                    // Success needs an OK code and a purchase that lists this productId. OK with a
                    // null list, or with only other products, falls through to the generic
                    // failure.
                    result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null ->
                        cont.resume(purchase)
                    result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED ->
                        cont.resumeWithException(BillingCanceledException())
                    else -> cont.resumeWithException(BillingException("No se pudo completar la compra"))
                }
            }
            val launch = client.launchBillingFlow(activity, params)
            if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
                // If the sheet cannot open, the callback is removed so that a later update cannot
                // resume this finished continuation.
                onPurchasesUpdated = null
                cont.resumeWithException(BillingException("No se pudo iniciar la compra"))
            }
        }
    }

    /** Consume la compra para que el mismo producto se pueda volver a comprar. */
    suspend fun consume(purchaseToken: String) {
        try {
            connect()
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
            // Resumes on any result code, so a consume that Play rejects still returns normally.
            suspendCancellableCoroutine<Unit> { cont ->
                client.consumeAsync(params) { _, _ -> cont.resume(Unit) }
            }
        } catch (e: BillingException) {
            // Only a BillingException from connect() is caught and logged here; the caller gets no
            // error.
            Log.w(TAG, "No se pudo consumir la compra: ${e.message}")
        }
    }

    /** Compras pagadas que aún no se consumieron (p. ej. si la app se cerró a mitad). */
    suspend fun getUnconsumedPurchases(): List<Purchase> {
        return try {
            connect()
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            suspendCancellableCoroutine { cont ->
                client.queryPurchasesAsync(params) { result, purchases ->
                    cont.resume(
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Pending purchases are left out; only PURCHASED ones are returned.
                            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                        } else {
                            emptyList()
                        }
                    )
                }
            }
        } catch (e: BillingException) {
            // A failed connection gives an empty list, the same as having nothing to consume.
            emptyList()
        }
    }

    companion object { private const val TAG = "BillingManager" }
}
