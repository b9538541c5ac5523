package com.priletec.app.domain.model

/**
 * Representa media anexada a uma mensagem.
 */
data class MessageMedia(
    val url: String,
    val thumbnailUrl: String,
    val blurredUrl: String?,
    val mediaType: MediaType,
    val sizeBytes: Long?,
    val width: Int?,
    val height: Int?,
    val durationSeconds: Int?,
    val priceNears: Int,
    val pricePen: Double? = null, // Preco equivalente em PEN
    val lockStatus: LockStatus,
    val isLocked: Boolean,
    val isPaid: Boolean,
    val unlockedAt: String?,
)
