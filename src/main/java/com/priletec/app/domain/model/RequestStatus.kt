package com.priletec.app.domain.model

enum class RequestStatus {
    PENDING_PAYMENT,  // Esperando pago
    PENDING,          // Esperando que alguien acepte
    ACCEPTED,         // Alguien aceptó
    DELIVERED,        // Respuesta entregada
    COMPLETED,        // Completado
    CANCELLED,        // Cancelado
    EXPIRED,          // Expirado
    DISPUTED;         // En disputa

    companion object {
        // Valores desconocidos se tratan como PENDING
        fun fromString(value: String): RequestStatus {
            // Matching is exact and case-sensitive, so lowercase or blank text also falls back
            // instead of throwing as valueOf would.
            return values().find { it.name == value } ?: PENDING
        }
    }
}
