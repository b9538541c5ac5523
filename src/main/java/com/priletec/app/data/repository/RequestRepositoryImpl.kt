package com.priletec.app.data.repository

import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.dto.request.AcceptRequestRequest
import com.priletec.app.data.remote.dto.request.CoverageDto
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import com.priletec.app.data.remote.dto.request.DeliverContentRequest
import com.priletec.app.data.remote.dto.request.MediaItemRequest
import com.priletec.app.data.remote.dto.request.RateRequest
import com.priletec.app.data.remote.dto.request.ReportRequestRequest
import com.priletec.app.data.remote.dto.toDomain
import com.priletec.app.domain.model.NearbyRequest
import com.priletec.app.domain.model.Request
import com.priletec.app.domain.repository.MediaItemData
import com.priletec.app.domain.repository.RequestRepository
import com.priletec.app.util.Resource
import com.priletec.app.util.mensajeDeError
import javax.inject.Inject

/**
 * Injected through its constructor and keeps only the API reference, so instances hold no per-call
 * data and can be shared freely.
 */
class RequestRepositoryImpl @Inject constructor(
    private val requestApi: RequestApi
) : RequestRepository {

    override suspend fun getCoverage(latitude: Double, longitude: Double, radiusMeters: Int): Resource<CoverageDto> {
        return try {
            val response = requestApi.getCoverage(latitude, longitude, radiusMeters)
            // Both checks are required: a response with success true but null data still becomes
            // an Error, with the server message if present, otherwise the fallback text.
            if (response.success && response.data != null) {
                // Unlike the other methods, this returns the coverage DTO as received, without
                // mapping it to a domain model.
                Resource.Success(response.data)
            } else {
                Resource.Error(response.message ?: "No se pudo consultar la cobertura")
            }
        } catch (e: Exception) {
            // The exception branch is given the same fallback text as the server-failure branch,
            // whereas the other methods pass a generic connection message here.
            Resource.Error(e.mensajeDeError("No se pudo consultar la cobertura"))
        }
    }

    override suspend fun createRequest(
        latitude: Double,
        longitude: Double,
        locationAddress: String,
        locationReference: String?,
        radiusMeters: Int,
        description: String,
        contentType: String,
        maxDurationMinutes: Int,
        trustMode: String,
        rewardNears: Int,
        totalPen: Double?,
        isAnonymous: Boolean
    ): Resource<Request> {
        return try {
            // Every argument is copied by name into the body without checks, so nullable values
            // such as locationReference and totalPen are forwarded as null and any range rules are
            // left to the server.
            val request = CreateRequestRequest(
                latitude = latitude,
                longitude = longitude,
                locationAddress = locationAddress,
                locationReference = locationReference,
                radiusMeters = radiusMeters,
                description = description,
                contentType = contentType,
                maxDurationMinutes = maxDurationMinutes,
                trustMode = trustMode,
                rewardNears = rewardNears,
                totalPen = totalPen,
                isAnonymous = isAnonymous
            )
            val response = requestApi.createRequest(request)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                // The server's message wins over the fallback, so the user sees the server's
                // reason whenever one is sent.
                Resource.Error(response.message ?: "Error al crear request")
            }
        } catch (e: Exception) {
            // Exceptions use a different fallback from the non-success branch, which lets the UI
            // tell a transport failure from a rejected creation when mensajeDeError falls back.
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun getRequestById(requestId: String): Resource<Request> {
        return try {
            val response = requestApi.getRequestById(requestId)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al obtener request")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun getNearbyRequests(
        latitude: Double,
        longitude: Double,
        radiusKm: Double?
    ): Resource<List<NearbyRequest>> {
        return try {
            // radiusKm is nullable and forwarded unchanged, so a null radius leaves the choice of
            // search distance to the endpoint.
            val response = requestApi.getNearbyRequests(latitude, longitude, radiusKm)
            if (response.success && response.data != null) {
                // Each nearby item is mapped on its own; an empty data list yields Success with an
                // empty list, not an Error.
                Resource.Success(response.data.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener requests cercanas")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun getMyCreatedRequests(page: Int, size: Int, status: String?): Resource<List<Request>> {
        return try {
            // page, size and status are passed straight through; a null status is forwarded as
            // null rather than replaced with a default.
            val response = requestApi.getMyCreatedRequests(page, size, status)
            if (response.success && response.data != null) {
                // data is a paged wrapper; only its content list is kept, so paging details beyond
                // that list do not reach the caller.
                Resource.Success(response.data.content.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener mis requests")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun getMyAcceptedRequests(page: Int, size: Int, status: String?): Resource<List<Request>> {
        return try {
            val response = requestApi.getMyAcceptedRequests(page, size, status)
            if (response.success && response.data != null) {
                // Same unwrapping as for created requests: only the content list of the page is
                // mapped and returned.
                Resource.Success(response.data.content.map { it.toDomain() })
            } else {
                Resource.Error(response.message ?: "Error al obtener requests aceptadas")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun acceptRequest(
        requestId: String,
        currentLatitude: Double,
        currentLongitude: Double,
        acceptAnonymously: Boolean
    ): Resource<Request> {
        return try {
            // Arguments are positional, so their order must match the declared order of
            // AcceptRequestRequest's constructor or the coordinates and flag would be swapped.
            val request = AcceptRequestRequest(currentLatitude, currentLongitude, acceptAnonymously)
            val response = requestApi.acceptRequest(requestId, request)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al aceptar request")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun deliverContent(
        requestId: String,
        mediaItems: List<MediaItemData>,
        currentLatitude: Double?,
        currentLongitude: Double?
    ): Resource<Request> {
        return try {
            // Converts each domain MediaItemData into its wire form field by field; an empty input
            // list produces an empty items list that is still sent.
            val items = mediaItems.map { item ->
                MediaItemRequest(
                    mediaType = item.mediaType,
                    url = item.url,
                    thumbnailUrl = item.thumbnailUrl,
                    publicId = item.publicId,
                    fileSizeBytes = item.fileSizeBytes,
                    width = item.width,
                    height = item.height,
                    durationSeconds = item.durationSeconds,
                    captureLatitude = item.captureLatitude,
                    captureLongitude = item.captureLongitude
                )
            }
            // The current coordinates are optional here, unlike in acceptRequest, and nulls are
            // forwarded as they are.
            val request = DeliverContentRequest(items, currentLatitude, currentLongitude)
            val response = requestApi.deliverContent(requestId, request)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al entregar contenido")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun confirmDelivery(requestId: String): Resource<Request> {
        return try {
            val response = requestApi.confirmDelivery(requestId)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al confirmar entrega")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun rejectDelivery(
        requestId: String,
        reason: String
    ): Resource<Request> {
        return try {
            // The rejection reason goes to the API call directly as an argument instead of inside
            // a body object built here.
            val response = requestApi.rejectDelivery(requestId, reason)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al rechazar entrega")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun cancelRequest(requestId: String, reason: String?): Resource<Unit> {
        return try {
            val response = requestApi.cancelRequest(requestId, reason)
            // Only the success flag is checked and any returned data is ignored, so success with
            // null data still yields Success(Unit).
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al cancelar request")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun rateResponder(requestId: String, rating: Double, review: String?): Resource<Request> {
        return try {
            // The same RateRequest body serves both rating directions; only the endpoint called
            // differs between rateResponder and rateRequester.
            val request = RateRequest(rating, review)
            val response = requestApi.rateResponder(requestId, request)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al calificar")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun rateRequester(requestId: String, rating: Double, review: String?): Resource<Request> {
        return try {
            val request = RateRequest(rating, review)
            // Posts the same kind of body to the requester-rating endpoint; both rating methods
            // share the fallback text, so an error message alone does not show which side failed.
            val response = requestApi.rateRequester(requestId, request)
            if (response.success && response.data != null) {
                Resource.Success(response.data.toDomain())
            } else {
                Resource.Error(response.message ?: "Error al calificar")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }

    override suspend fun reportRequest(
        requestId: String,
        reportType: String,
        reportedUserId: String,
        description: String,
        evidenceUrls: List<String>?
    ): Resource<Unit> {
        return try {
            // Built positionally like AcceptRequestRequest; a null evidenceUrls list is forwarded
            // as null rather than as an empty list.
            val request = ReportRequestRequest(reportType, reportedUserId, description, evidenceUrls)
            val response = requestApi.reportRequest(requestId, request)
            // As in cancelRequest, only the success flag decides the result, and no data is read
            // from the response.
            if (response.success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(response.message ?: "Error al reportar")
            }
        } catch (e: Exception) {
            Resource.Error(e.mensajeDeError("Error de conexión"))
        }
    }
}
