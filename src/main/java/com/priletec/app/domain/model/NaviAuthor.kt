/*
 * Immutable author record pairing identity and optional profile photo with reputation figures.
 */
package com.priletec.app.domain.model

data class NaviAuthor(
    val id: String,
    val displayName: String,
    val profilePhotoUrl: String?,
    val reputationStars: Double,
    val totalRatingsReceived: Int
)
