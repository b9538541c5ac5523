/*
 * Carries one A/B question with its author, vote state and countdown; the per-option tallies and
 * percentages are nullable, and createdAt is an optional string.
 */
package com.priletec.app.data.remote.dto.abtrust

data class ABQuestionDto(
    val id: String,
    val author: ABAuthorDto,
    val questionText: String,
    val optionA: String,
    val optionB: String,
    val city: String,
    val totalVotes: Int,
    val hasVoted: Boolean,
    val myVote: String?,
    val isAuthor: Boolean,
    val votesA: Int?,
    val votesB: Int?,
    val percentA: Int?,
    val percentB: Int?,
    val remainingSeconds: Long,
    val createdAt: String?
)
