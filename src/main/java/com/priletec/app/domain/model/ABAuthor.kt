/*
 * Immutable data class holding an author's id, display name, optional photo URL and star rating.
 */
package com.priletec.app.domain.model

data class ABAuthor(
    val id: String,
    val displayName: String,
    val profilePhotoUrl: String?,
    val reputationStars: Double
)
