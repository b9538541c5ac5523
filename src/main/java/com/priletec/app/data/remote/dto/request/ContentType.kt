/*
 * Three content kinds, PHOTO, VIDEO or BOTH; CreateRequestRequest's default contentType string
 * equals PHOTO's name.
 */
package com.priletec.app.data.remote.dto.request

enum class ContentType {
    PHOTO,
    VIDEO,
    BOTH
}
