package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

/**
 * DTO pour la notation.
 */
data class RatingDto(
    @SerializedName("rating")
    val rating: Double,

    @SerializedName("review")
    val review: String? = null,

    @SerializedName("ratedAt")
    val ratedAt: String
)
