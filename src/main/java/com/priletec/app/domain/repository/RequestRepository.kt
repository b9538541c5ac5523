package com.priletec.app.domain.repository

import com.priletec.app.data.remote.dto.request.CoverageDto
import com.priletec.app.domain.model.NearbyRequest
import com.priletec.app.domain.model.Request
import com.priletec.app.util.Resource

/**
 * Repositorio de NearRequests.
 */
interface RequestRepository {

    /**
     * Crea una nueva solicitud.
     */
    suspend fun createRequest(
        latitude: Double,
        longitude: Double,
        locationAddress: String,
        locationReference: String? = null,
        radiusMeters: Int = 500,
        description: String,
        contentType: String = "PHOTO",
        maxDurationMinutes: Int = 60,
        trustMode: String = "ALL",
        rewardNears: Int,
        totalPen: Double? = null,
        isAnonymous: Boolean = false
    ): Resource<Request>

    /**
     * Obtiene solicitudes cercanas.
     */
    suspend fun getNearbyRequests(
        latitude: Double,
        longitude: Double,
        radiusKm: Double? = null
    ): Resource<List<NearbyRequest>>

    /**
     * Obtiene una solicitud por ID.
     */
    suspend fun getRequestById(requestId: String): Resource<Request>

    /**
     * Lista solicitudes creadas por el usuario.
     */
    suspend fun getMyCreatedRequests(
        page: Int = 0,
        size: Int = 20,
        status: String? = null
    ): Resource<List<Request>>

    /**
     * Lista solicitudes aceptadas por el usuario.
     */
    suspend fun getMyAcceptedRequests(
        page: Int = 0,
        size: Int = 20,
        status: String? = null
    ): Resource<List<Request>>

    /**
     * Acepta una solicitud.
     */
    suspend fun acceptRequest(
        requestId: String,
        currentLatitude: Double,
        currentLongitude: Double,
        acceptAnonymously: Boolean = false
    ): Resource<Request>

    /**
     * Entrega el contenido.
     */
    suspend fun deliverContent(
        requestId: String,
        mediaItems: List<MediaItemData>,
        currentLatitude: Double? = null,
        currentLongitude: Double? = null
    ): Resource<Request>

    /**
     * Confirma la entrega.
     */
    suspend fun confirmDelivery(requestId: String): Resource<Request>

    /**
     * Rechaza la entrega con motivo.
     */
    suspend fun rejectDelivery(requestId: String, reason: String): Resource<Request>

    /**
     * Cancela una solicitud.
     */
    suspend fun cancelRequest(requestId: String, reason: String? = null): Resource<Unit>

    /**
     * Califica al responder.
     */
    suspend fun rateResponder(
        requestId: String,
        rating: Double,
        review: String? = null
    ): Resource<Request>

    /**
     * Califica al requester.
     */
    suspend fun rateRequester(
        requestId: String,
        rating: Double,
        review: String? = null
    ): Resource<Request>

    /**
     * Reporta una solicitud.
     */
    suspend fun reportRequest(
        requestId: String,
        reportType: String,
        reportedUserId: String,
        description: String,
        evidenceUrls: List<String>? = null
    ): Resource<Unit>

    /**
     * Obtiene información de cobertura.
     */
    suspend fun getCoverage(
        latitude: Double,
        longitude: Double,
        radiusMeters: Int
    ): Resource<CoverageDto>
}
