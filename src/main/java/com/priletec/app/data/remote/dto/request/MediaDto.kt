/*
 * One stored media item as the server returns it, with SerializedName binding each JSON key.
 * thumbnailUrl and the size and duration fields are nullable, and isVerified defaults to false
 * when the object is built in code.
 */
package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

data class MediaDto(
    @SerializedName("id") val id: String,
    @SerializedName("mediaType") val mediaType: String,
    @SerializedName("url") val url: String,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String? = null,
    @SerializedName("fileSizeBytes") val fileSizeBytes: Long? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null,
    @SerializedName("durationSeconds") val durationSeconds: Int? = null,
    @SerializedName("isVerified") val isVerified: Boolean = false,
    @SerializedName("createdAt") val createdAt: String
)
