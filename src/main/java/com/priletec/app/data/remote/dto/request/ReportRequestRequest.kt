package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

/**
 * Requête pour signaler les comportements.
 */
data class ReportRequestRequest(
    @SerializedName("reportType")
    val reportType: String,

    @SerializedName("reportedUserId")
    val reportedUserId: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("evidenceUrls")
    val evidenceUrls: List<String>? = null
)
