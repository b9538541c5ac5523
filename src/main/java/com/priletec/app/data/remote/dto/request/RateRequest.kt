package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

/**
 * Requête pour une notation.
 */
data class RateRequest(
    @SerializedName("rating")
    val rating: Double,

    @SerializedName("review")
    val review: String? = null
)
