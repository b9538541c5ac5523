/*
 * One media item: mediaType, url and thumbnailUrl are required, while publicId, size, dimensions,
 * duration and capture coordinates default to null.
 */
package com.priletec.app.domain.repository

data class MediaItemData(
    val mediaType: String,
    val url: String,
    val thumbnailUrl: String,
    val publicId: String? = null,
    val fileSizeBytes: Long? = null,
    val width: Int? = null,
    val height: Int? = null,
    val durationSeconds: Int? = null,
    val captureLatitude: Double? = null,
    val captureLongitude: Double? = null,
)
