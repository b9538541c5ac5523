/*
 * Describes one stored photo or video with its URLs, size, dimensions, duration and verification
 * flag.
 */
package com.priletec.app.domain.model

data class Media(
    val id: String,
    val mediaType: MediaType,
    val url: String,
    val thumbnailUrl: String? = null,
    val fileSizeBytes: Long?,
    val width: Int?,
    val height: Int?,
    val durationSeconds: Int?,
    val isVerified: Boolean,
    val createdAt: String,
)
