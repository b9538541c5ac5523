/*
 * Carries the location, text, media references and pricing choices for creating a post; priceTier
 * defaults to null, so callers may leave it out.
 */
package com.priletec.app.data.remote.dto.navinews

data class CreateNaviPostRequest(
    val latitude: Double,
    val longitude: Double,
    val locationAddress: String?,
    val description: String,
    val contentType: String,
    val mediaUrl: String,
    val mediaPublicId: String?,
    val thumbnailUrl: String?,
    val isFree: Boolean,
    val payModel: String?,
    val pricePerView: Int?,
    val priceTier: Int? = null,
)
