/*
 * Immutable data class for a chat member: id, display name, optional photo URL, anonymity flag and
 * star rating.
 */
package com.priletec.app.domain.model

data class ChatParticipant(
    val id: String,
    val displayName: String,
    val profilePhotoUrl: String?,
    val isAnonymous: Boolean,
    val reputationStars: Double
)
