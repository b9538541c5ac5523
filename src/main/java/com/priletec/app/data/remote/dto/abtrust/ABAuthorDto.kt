/*
 * Holds a question author's identity, plus an optional photo and star rating.
 */
package com.priletec.app.data.remote.dto.abtrust

data class ABAuthorDto(
    val id: String,
    val displayName: String,
    val profilePhotoUrl: String?,
    val reputationStars: Double?
)
