/*
 * Immutable data class for a two-option question: its author, text, city and total votes, whether
 * the viewer voted or wrote it, nullable per-option counts and percentages, and the seconds
 * remaining.
 */
package com.priletec.app.domain.model

data class ABQuestion(
    val id: String,
    val author: ABAuthor,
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
    val remainingSeconds: Long
)
