/*
 * Immutable transaction record holding amounts, commission figures, enum type and status, plus an
 * optional description, gateway, request link and string timestamps.
 */
package com.priletec.app.domain.model

data class Transaction(
    val id: String,
    val type: TransactionType,
    val amount: Double,
    val nearsAmount: Int,
    val commissionAmount: Double,
    val commissionPercentage: Double,
    val status: TransactionStatus,
    val description: String?,
    val paymentGateway: String?,
    val relatedRequestId: String?,
    val createdAt: String?,
    val completedAt: String?,
)
