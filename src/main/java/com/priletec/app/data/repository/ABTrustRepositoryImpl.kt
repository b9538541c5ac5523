package com.priletec.app.data.repository

import com.priletec.app.data.remote.api.ABTrustApi
import com.priletec.app.data.remote.dto.abtrust.CreateABQuestionRequest
import com.priletec.app.data.remote.dto.abtrust.toDomain
import com.priletec.app.domain.model.ABQuestion
import com.priletec.app.domain.repository.ABTrustRepository
import com.priletec.app.util.Resource
import com.priletec.app.util.mensajeDeError
import javax.inject.Inject

/**
 * Implementación del repositorio de preguntas A/B por ciudad.
 */
class ABTrustRepositoryImpl @Inject constructor(
    private val api: ABTrustApi
) : ABTrustRepository {

    override suspend fun getQuestionsByCity(city: String): Resource<List<ABQuestion>> {
        return try {
            val response = api.getQuestionsByCity(city)
            // success true with data null still counts as an error and uses the fallback message.
            if (response.success && response.data != null) {
                Resource.Success(response.data.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al cargar preguntas")
            }
        } catch (e: Exception) {
            // Every Exception from the call is caught, so exceptions never reach the caller and
            // always arrive as Resource.Error.
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun vote(questionId: String, choice: String): Resource<ABQuestion> {
        return try {
            val response = api.vote(questionId, choice)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al votar")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun createQuestion(
        latitude: Double,
        longitude: Double,
        city: String,
        questionText: String,
        optionA: String,
        optionB: String
    ): Resource<ABQuestion> {
        return try {
            // The arguments go to CreateABQuestionRequest by position, so they must stay in its
            // constructor's parameter order.
            val response = api.createQuestion(
                CreateABQuestionRequest(latitude, longitude, city, questionText, optionA, optionB)
            )
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al publicar la pregunta")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun deleteQuestion(questionId: String): Resource<Unit> {
        return try {
            val response = api.deleteQuestion(questionId)
            // Deletion returns no payload, so only the success flag decides the result.
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al eliminar la pregunta")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }
}
