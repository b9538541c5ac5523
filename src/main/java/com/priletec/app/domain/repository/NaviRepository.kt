/*
 * Defines suspend operations on Navi posts, each wrapping its outcome in a Resource: searching
 * near coordinates, fetching results and detail, creating, unlocking directly or via in-app
 * purchase, reporting and deleting.
 */
package com.priletec.app.domain.repository

import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.domain.model.NaviPostDetail
import com.priletec.app.domain.model.NaviPostResult
import com.priletec.app.util.Resource

/**
 * Navi feature — geo-targeted posts that can be unlocked.
 */
interface NaviRepository {
    /**
     * Callers that omit radius get 5000.
     */
    suspend fun getNearbyPosts(lat: Double, lng: Double, radius: Int = 5000): Resource<List<NaviMapPost>>
    suspend fun getMyResults(): Resource<List<NaviPostResult>>
    suspend fun getPostDetail(id: String): Resource<NaviPostDetail>
    /**
     * The pricing arguments payModel, pricePerView and priceTier are all nullable, set alongside
     * the isFree flag.
     */
    suspend fun createPost(
        latitude: Double,
        longitude: Double,
        locationAddress: String?,
        description: String,
        contentType: String,
        mediaUrl: String,
        mediaPublicId: String,
        thumbnailUrl: String,
        isFree: Boolean,
        payModel: String?,
        pricePerView: Int?,
        priceTier: Int?,
    ): Resource<NaviPostDetail>
    suspend fun unlockPost(id: String): Resource<NaviPostDetail>
    /**
     * Passes the purchase's productId and purchaseToken together with the post id.
     */
    suspend fun unlockPostWithIap(
        id: String,
        productId: String,
        purchaseToken: String,
    ): Resource<NaviPostDetail>
    suspend fun reportPost(id: String, reason: String?): Resource<Unit>
    suspend fun deletePost(id: String): Resource<Unit>
}
