/*
 * Holds one rating another user left, as read from JSON through Gson.
 */
package com.priletec.app.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * Rating is a Double; createdAt stays a raw string, unparsed.
 */
data class UserReviewDto(
    @SerializedName("reviewerName") val reviewerName: String,
    @SerializedName("reviewerPhotoUrl") val reviewerPhotoUrl: String? = null,
    @SerializedName("rating") val rating: Double,
    @SerializedName("comment") val comment: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("anonymous") val anonymous: Boolean = false
)
