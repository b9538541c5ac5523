/*
 * Body for delivering captured media, with the caller's current position optional. SerializedName
 * fixes each JSON key, so the Kotlin properties can be renamed without changing what is sent.
 */
package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

data class DeliverContentRequest(
    @SerializedName("items") val items: List<MediaItemRequest>,
    @SerializedName("currentLatitude") val currentLatitude: Double? = null,
    @SerializedName("currentLongitude") val currentLongitude: Double? = null
)

/**
 * Only mediaType, url and thumbnailUrl must be given; every other field defaults to null.
 */
data class MediaItemRequest(
    @SerializedName("mediaType") val mediaType: String,
    @SerializedName("url") val url: String,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String,
    @SerializedName("publicId") val publicId: String? = null,
    @SerializedName("fileSizeBytes") val fileSizeBytes: Long? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null,
    @SerializedName("durationSeconds") val durationSeconds: Int? = null,
    @SerializedName("captureLatitude") val captureLatitude: Double? = null,
    @SerializedName("captureLongitude") val captureLongitude: Double? = null
)
