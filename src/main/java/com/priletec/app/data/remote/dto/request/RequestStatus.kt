/*
 * Names the seven states a request can be in.
 */
package com.priletec.app.data.remote.dto.request

enum class RequestStatus {
    PENDING,
    ACCEPTED,
    DELIVERED,
    COMPLETED,
    CANCELLED,
    EXPIRED,
    DISPUTED
}
