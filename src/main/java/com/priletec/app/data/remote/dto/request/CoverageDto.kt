/*
 * Gson model holding verian and aceptan counts plus a radius, defaulting to zero counts and 500
 * meters.
 */
package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

data class CoverageDto(
    @SerializedName("verian") val verian: Int = 0,
    @SerializedName("aceptan") val aceptan: Int = 0,
    @SerializedName("radiusMeters") val radiusMeters: Int = 500
)
