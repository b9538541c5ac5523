/*
 * Holds wallet amounts for one userId (total, withdrawable and frozen) as Double balances and as
 * Int Nears counts.
 */
package com.priletec.app.domain.model

data class Wallet(
    val id: String,
    val userId: String,
    val totalBalance: Double,
    val withdrawableBalance: Double,
    val frozenBalance: Double,
    val totalNears: Int,
    val withdrawableNears: Int,
    val frozenNears: Int
)
