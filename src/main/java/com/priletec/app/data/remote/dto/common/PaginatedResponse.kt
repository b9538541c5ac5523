package com.priletec.app.data.remote.dto.common

/**
 * One page of a paged list; callers read only its content.
 */
data class PaginatedResponse<T>(
    val content: List<T>
)
