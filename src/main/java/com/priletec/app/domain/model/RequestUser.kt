/*
 * Immutable user snapshot where fullName and profilePhotoUrl may be null but displayName is always
 * present.
 */
package com.priletec.app.domain.model

data class RequestUser(
    val id: String,
    val fullName: String?,
    val displayName: String,
    val profilePhotoUrl: String?,
    val reputationStars: Double,
    val totalRatingsReceived: Int,
    val isAnonymous: Boolean,
    val isVerified: Boolean,
)
