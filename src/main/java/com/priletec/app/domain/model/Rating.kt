/*
 * Holds a rating score, an optional review and its time as an unparsed string.
 */
package com.priletec.app.domain.model

data class Rating(
    val rating: Double,
    val review: String?,
    val ratedAt: String
)
