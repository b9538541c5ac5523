/*
 * Retrofit declarations for location-based posts. They query posts around a coordinate, create,
 * read, unlock, report and delete posts, and list the caller's results. Each suspend call returns
 * the ApiResponse envelope. The nearby query decodes a list of NaviPostMapDto, while create,
 * detail and both unlock calls decode NaviPostDetailDto.
 */
package com.priletec.app.data.remote.api

import com.priletec.app.data.remote.dto.common.ApiResponse
import com.priletec.app.data.remote.dto.navinews.CreateNaviPostRequest
import com.priletec.app.data.remote.dto.navinews.IapUnlockRequest
import com.priletec.app.data.remote.dto.navinews.NaviPostDetailDto
import com.priletec.app.data.remote.dto.navinews.NaviPostMapDto
import com.priletec.app.data.remote.dto.navinews.NaviPostResultDto
import com.priletec.app.data.remote.dto.navinews.ReportNaviPostRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NaviApi {

    /**
     * lat and lng are sent as query values, and radius becomes 5000 whenever the caller leaves it
     * out.
     */
    @GET("navinews/posts")
    suspend fun getNearbyPosts(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radius") radius: Int = 5000
    ): ApiResponse<List<NaviPostMapDto>>

    @POST("navinews/posts")
    suspend fun createPost(
        @Body request: CreateNaviPostRequest
    ): ApiResponse<NaviPostDetailDto>

    @GET("navinews/posts/{id}")
    suspend fun getPostDetail(
        @Path("id") id: String
    ): ApiResponse<NaviPostDetailDto>

    /**
     * There are two unlock routes: this one sends no body, while unlock/iap sends an
     * IapUnlockRequest. Both return the post detail.
     */
    @POST("navinews/posts/{id}/unlock")
    suspend fun unlockPost(
        @Path("id") id: String
    ): ApiResponse<NaviPostDetailDto>

    @POST("navinews/posts/{id}/unlock/iap")
    suspend fun unlockPostWithIap(
        @Path("id") id: String,
        @Body request: IapUnlockRequest
    ): ApiResponse<NaviPostDetailDto>

    /**
     * The report reason travels in the body, and only the envelope comes back, with no post data.
     */
    @POST("navinews/posts/{id}/report")
    suspend fun reportPost(
        @Path("id") id: String,
        @Body request: ReportNaviPostRequest
    ): ApiResponse<Unit>

    @DELETE("navinews/posts/{id}")
    suspend fun deletePost(
        @Path("id") id: String
    ): ApiResponse<Unit>

    @GET("navinews/my/results")
    suspend fun getMyResults(): ApiResponse<List<NaviPostResultDto>>
}
