/*
 * Immutable event record; eventData may be null, displayMessage never is.
 */
package com.priletec.app.domain.model

data class SystemEvent(
    val eventType: String,
    val eventData: String?,
    val displayMessage: String,
)
