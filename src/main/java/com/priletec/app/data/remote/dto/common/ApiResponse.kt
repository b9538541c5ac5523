package com.priletec.app.data.remote.dto.common

/**
 * Envelope of every backend reply: success flag, payload and an optional message.
 */
data class ApiResponse<T>(
    val success: Boolean,
    val data: T?,
    val message: String?
)
