/*
 * Result of one NaviNews post: takedown state, earnings, unlock and report counts.
 */
package com.priletec.app.data.remote.dto.navinews

/**
 * Only earnedPen is optional and defaults to null when omitted.
 */
data class NaviPostResultDto(
    val id: String,
    val description: String,
    val status: String,
    val wasTakenDown: Boolean,
    val earnedNears: Int,
    val earnedPen: Double? = null,
    val unlockCount: Int,
    val reportCount: Long
)
