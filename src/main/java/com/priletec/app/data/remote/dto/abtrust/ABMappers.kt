/*
 * Maps A/B question transfer objects to domain models, with the question mapper handing its nested
 * author to the author mapper.
 */
package com.priletec.app.data.remote.dto.abtrust

import com.priletec.app.domain.model.ABAuthor
import com.priletec.app.domain.model.ABQuestion

/**
 * Copies fields one to one but leaves out createdAt; null tallies and a null myVote pass through
 * unchanged.
 */
fun ABQuestionDto.toDomain(): ABQuestion {
    return ABQuestion(
        id = id,
        author = author.toDomain(),
        questionText = questionText,
        optionA = optionA,
        optionB = optionB,
        city = city,
        totalVotes = totalVotes,
        hasVoted = hasVoted,
        myVote = myVote,
        isAuthor = isAuthor,
        votesA = votesA,
        votesB = votesB,
        percentA = percentA,
        percentB = percentB,
        remainingSeconds = remainingSeconds
    )
}

/**
 * A null star rating becomes 0.0.
 */
fun ABAuthorDto.toDomain(): ABAuthor {
    return ABAuthor(
        id = id,
        displayName = displayName,
        profilePhotoUrl = profilePhotoUrl,
        reputationStars = reputationStars ?: 0.0
    )
}
