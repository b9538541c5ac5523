package com.priletec.app.domain.model

/**
 * Result summary of a Navi post.
 */
data class NaviPostResult(
    val id: String,
    val description: String,
    val wasTakenDown: Boolean,
    /**
     * NEAR earned for this post.
     */
    val earnedNears: Int,
    /**
     * Pen earned for this post; `null` when not provided.
     */
    val earnedPen: Double? = null,
    val unlockCount: Int,
    val reportCount: Long
)
