/*
 * Holds a product ID and purchase token sent together for an unlock.
 */
package com.priletec.app.data.remote.dto.navinews

data class IapUnlockRequest(
    val productId: String,
    val purchaseToken: String,
)
