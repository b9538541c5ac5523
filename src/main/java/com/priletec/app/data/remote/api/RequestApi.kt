/*
 * Declares the Retrofit endpoints for the request lifecycle: finding nearby requests, creating,
 * accepting, delivering, confirming or rejecting, cancelling, rating both sides, reporting, and
 * paging through the caller's own requests. Most actions are POSTs to "requests/{id}/<action>"
 * that return the updated RequestDto. Path values come from the requestId argument.
 */
package com.priletec.app.data.remote.api

import com.priletec.app.data.remote.dto.common.ApiResponse
import com.priletec.app.data.remote.dto.common.PaginatedResponse
import com.priletec.app.data.remote.dto.request.AcceptRequestRequest
import com.priletec.app.data.remote.dto.request.CoverageDto
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import com.priletec.app.data.remote.dto.request.DeliverContentRequest
import com.priletec.app.data.remote.dto.request.NearbyRequestDto
import com.priletec.app.data.remote.dto.request.RateRequest
import com.priletec.app.data.remote.dto.request.ReportRequestRequest
import com.priletec.app.data.remote.dto.request.RequestDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// ═══════════════════════════════════════════════════════════════
// Requests
// ═══════════════════════════════════════════════════════════════

interface RequestApi {
    
    /**
     * When radiusKm is null, Retrofit leaves the parameter out of the URL entirely, so only
     * latitude and longitude are sent.
     */
    @GET("requests/nearby")
    suspend fun getNearbyRequests(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("radiusKm") radiusKm: Double? = null
    ): ApiResponse<List<NearbyRequestDto>>
    
    @POST("requests")
    suspend fun createRequest(
        @Body request: CreateRequestRequest
    ): ApiResponse<RequestDto>
    
    @GET("requests/{id}")
    suspend fun getRequestById(
        @Path("id") requestId: String
    ): ApiResponse<RequestDto>
    
    /**
     * The request id goes in the path and the AcceptRequestRequest goes in the body. The reply is
     * the request as it stands after the call.
     */
    @POST("requests/{id}/accept")
    suspend fun acceptRequest(
        @Path("id") requestId: String,
        @Body request: AcceptRequestRequest
    ): ApiResponse<RequestDto>
    
    @POST("requests/{id}/deliver")
    suspend fun deliverContent(
        @Path("id") requestId: String,
        @Body request: DeliverContentRequest
    ): ApiResponse<RequestDto>
    
    @POST("requests/{id}/confirm")
    suspend fun confirmDelivery(
        @Path("id") requestId: String
    ): ApiResponse<RequestDto>
    
    /**
     * The reason is required here and travels as a URL-encoded query parameter, not in a body.
     */
    @POST("requests/{id}/reject")
    suspend fun rejectDelivery(
        @Path("id") requestId: String,
        @Query("reason") reason: String
    ): ApiResponse<RequestDto>
    
    /**
     * A null reason omits the query parameter. The reply is ApiResponse<Unit>, so no updated
     * request comes back.
     */
    @POST("requests/{id}/cancel")
    suspend fun cancelRequest(
        @Path("id") requestId: String,
        @Query("reason") reason: String? = null
    ): ApiResponse<Unit>
    
    /**
     * rateRequester and rateResponder send the same RateRequest body and differ only in the final
     * path segment.
     */
    @POST("requests/{id}/rate/requester")
    suspend fun rateRequester(
        @Path("id") requestId: String,
        @Body request: RateRequest
    ): ApiResponse<RequestDto>
    
    @POST("requests/{id}/rate/responder")
    suspend fun rateResponder(
        @Path("id") requestId: String,
        @Body request: RateRequest
    ): ApiResponse<RequestDto>
    
    /**
     * Uses different parameter names and units from getNearbyRequests. A 2 km radius is
     * radiusKm=2.0 there but radiusMeters=2000 here, as an Int.
     */
    @GET("requests/coverage")
    suspend fun getCoverage(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radiusMeters") radiusMeters: Int
    ): ApiResponse<CoverageDto>
    
    /**
     * A null status drops the filter parameter. With the defaults, the URL is
     * "requests/my/created?page=0&size=20".
     */
    @GET("requests/my/created")
    suspend fun getMyCreatedRequests(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20,
        @Query("status") status: String? = null
    ): ApiResponse<PaginatedResponse<RequestDto>>
    
    /**
     * Reads the "requests/my/responded" path, with the same paging and optional status filter as
     * getMyCreatedRequests.
     */
    @GET("requests/my/responded")
    suspend fun getMyAcceptedRequests(
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 20,
        @Query("status") status: String? = null
    ): ApiResponse<PaginatedResponse<RequestDto>>

    /** Reports a request. */
    @POST("requests/{id}/report")
    suspend fun reportRequest(
        @Path("id") requestId: String,
        @Body request: ReportRequestRequest
    ): ApiResponse<Unit>
}
