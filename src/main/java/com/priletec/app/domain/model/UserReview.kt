/*
 * Holds one review's display data; photo, comment and creation time may be null.
 */
package com.priletec.app.domain.model

data class UserReview(
    val reviewerName: String,
    val reviewerPhotoUrl: String?,
    val rating: Double,
    val comment: String?,
    val createdAt: String?,
    val isAnonymous: Boolean
)
