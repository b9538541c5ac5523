/*
 * Author fields as received, with both rating values allowed to be null.
 */
package com.priletec.app.data.remote.dto.navinews

data class NaviAuthorDto(
    val id: String,
    val displayName: String,
    val profilePhotoUrl: String?,
    val reputationStars: Double?,
    val totalRatingsReceived: Int?,
)
