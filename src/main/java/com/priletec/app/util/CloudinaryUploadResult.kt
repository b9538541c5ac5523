package com.priletec.app.util

/**
 * Resultado de un upload a Cloudinary.
 */
data class CloudinaryUploadResult(
    val url: String,
    val publicId: String,
    val thumbnailUrl: String,
    val width: Int?,
    val height: Int?,
    val sizeBytes: Long?,
    val duration: Int? = null
)
