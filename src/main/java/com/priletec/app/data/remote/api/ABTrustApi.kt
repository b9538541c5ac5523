/*
 * Retrofit declarations for the question endpoints: listing questions for a city, creating one,
 * voting on one and deleting one. Each suspend call returns the decoded ApiResponse envelope, with
 * the id placed in the path.
 */
package com.priletec.app.data.remote.api

import com.priletec.app.data.remote.dto.abtrust.ABQuestionDto
import com.priletec.app.data.remote.dto.abtrust.CreateABQuestionRequest
import com.priletec.app.data.remote.dto.common.ApiResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ABTrustApi {

    @GET("abtrust/questions")
    suspend fun getQuestionsByCity(
        @Query("city") city: String
    ): ApiResponse<List<ABQuestionDto>>

    @POST("abtrust/questions")
    suspend fun createQuestion(
        @Body request: CreateABQuestionRequest
    ): ApiResponse<ABQuestionDto>

    /**
     * The choice is sent as a query string rather than a body, and the reply is decoded as a
     * single ABQuestionDto.
     */
    @POST("abtrust/questions/{id}/vote")
    suspend fun vote(
        @Path("id") id: String,
        @Query("choice") choice: String
    ): ApiResponse<ABQuestionDto>

    @DELETE("abtrust/questions/{id}")
    suspend fun deleteQuestion(
        @Path("id") id: String
    ): ApiResponse<Unit>
}
