/*
 * Wraps a remote API for map posts into domain results. Each method calls one NaviApi endpoint and
 * reads the response envelope. It returns Resource.Success with the domain-mapped data, or
 * Resource.Error with the server message or a Spanish fallback. Any exception thrown by the call
 * becomes Resource.Error built by mensajeDeError with a connection fallback. The only state is the
 * injected naviApi, and the calls need no particular order.
 */
package com.priletec.app.data.repository

import com.priletec.app.data.remote.api.NaviApi
import com.priletec.app.data.remote.dto.navinews.CreateNaviPostRequest
import com.priletec.app.data.remote.dto.navinews.IapUnlockRequest
import com.priletec.app.data.remote.dto.navinews.ReportNaviPostRequest
import com.priletec.app.data.remote.dto.navinews.toDomain
import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.domain.model.NaviPostDetail
import com.priletec.app.domain.model.NaviPostResult
import com.priletec.app.domain.repository.NaviRepository
import com.priletec.app.util.Resource
import com.priletec.app.util.mensajeDeError
import javax.inject.Inject

/**
 * The constructor is injected, and naviApi is the single collaborator every method goes through.
 */
class NaviRepositoryImpl @Inject constructor(
    private val naviApi: NaviApi
) : NaviRepository {

    override suspend fun getNearbyPosts(
        lat: Double,
        lng: Double,
        radius: Int
    ): Resource<List<NaviMapPost>> {
        return try {
            val response = naviApi.getNearbyPosts(lat = lat, lng = lng, radius = radius)
            // Success needs both the flag and non-null data, so a true flag with null data still
            // falls to the error branch. The null check also lets the next line use response.data
            // as non-null.
            if (response.success && response.data != null) {
                Resource.Success(response.data.map { it.toDomain() })
            } else {
                // The server's message is preferred, and the fixed text is used only when the
                // message is null.
                Resource.Error(response.message ?: "Error al cargar publicaciones")
            }
        } catch (e: Exception) {
            // Network or parsing failures end here instead of propagating. The exception and the
            // fallback text both go to mensajeDeError.
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    /**
     * Takes no arguments and follows the same envelope check as getNearbyPosts, mapping every
     * returned item.
     */
    override suspend fun getMyResults(): Resource<List<NaviPostResult>> {
        return try {
            val response = naviApi.getMyResults()
            if (response.success && response.data != null) {
                Resource.Success(response.data.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al cargar resultados")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    override suspend fun getPostDetail(id: String): Resource<NaviPostDetail> {
        return try {
            val response = naviApi.getPostDetail(id)
            if (response.success && response.data != null) {
                // Maps a single object rather than a list.
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al cargar la publicación")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    override suspend fun unlockPost(id: String): Resource<NaviPostDetail> {
        return try {
            // A successful unlock returns the post detail from the response, so callers receive
            // the updated detail in the same call.
            val response = naviApi.unlockPost(id)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al desbloquear")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    override suspend fun unlockPostWithIap(
        id: String,
        productId: String,
        purchaseToken: String
    ): Resource<NaviPostDetail> {
        return try {
            // The post id goes as its own argument, while productId and purchaseToken are packed
            // into an IapUnlockRequest body.
            val response = naviApi.unlockPostWithIap(
                id,
                IapUnlockRequest(productId = productId, purchaseToken = purchaseToken)
            )
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "No se pudo validar la compra")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    override suspend fun createPost(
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
        priceTier: Int?
    ): Resource<NaviPostDetail> {
        return try {
            // All twelve parameters are copied by name into the request without checks here. For
            // example, isFree true alongside a non-null pricePerView is sent exactly as given.
            val response = naviApi.createPost(
                CreateNaviPostRequest(
                    latitude = latitude,
                    longitude = longitude,
                    locationAddress = locationAddress,
                    description = description,
                    contentType = contentType,
                    mediaUrl = mediaUrl,
                    mediaPublicId = mediaPublicId,
                    thumbnailUrl = thumbnailUrl,
                    isFree = isFree,
                    payModel = payModel,
                    pricePerView = pricePerView,
                    priceTier = priceTier
                )
            )
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al publicar")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    override suspend fun reportPost(id: String, reason: String?): Resource<Unit> {
        return try {
            // A null reason is passed through in the request body unchanged.
            val response = naviApi.reportPost(id, ReportNaviPostRequest(reason = reason))
            // Only the success flag is checked, because the result carries no data. Any payload in
            // the response is ignored.
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al reportar")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }

    override suspend fun deletePost(id: String): Resource<Unit> {
        return try {
            val response = naviApi.deletePost(id)
            // As with reportPost, success depends on the flag alone and yields Success(Unit).
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al eliminar")
            }
        } catch (e: Exception) {
            Resource.Error(mensajeDeError(e, "Error de conexión"))
        }
    }
}
