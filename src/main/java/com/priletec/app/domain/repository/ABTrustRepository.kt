package com.priletec.app.domain.repository

import com.priletec.app.domain.model.ABQuestion
import com.priletec.app.util.Resource

/**
 * Repository for A/B trust questions scoped to a city.
 */
interface ABTrustRepository {

    /**
     * Fetch A/B questions for a city.
     */
    suspend fun getQuestionsByCity(
        city: String
    ): Resource<List<ABQuestion>>

    /**
     * Cast a vote on an A/B question.
     */
    suspend fun vote(
        questionId: String,
        choice: String
    ): Resource<ABQuestion>

    /**
     * Create a new A/B trust question.
     */
    suspend fun createQuestion(
        latitude: Double,
        longitude: Double,
        city: String,
        questionText: String,
        optionA: String,
        optionB: String
    ): Resource<ABQuestion>

    /**
     * Delete an A/B question.
     */
    suspend fun deleteQuestion(
        questionId: String
    ): Resource<Unit>
}
