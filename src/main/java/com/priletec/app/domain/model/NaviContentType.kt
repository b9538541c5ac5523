/*
 * Post media kinds; parsing treats null or unrecognized names as PHOTO.
 */
package com.priletec.app.domain.model

enum class NaviContentType {
    PHOTO, VIDEO;

    companion object {
        fun fromString(value: String?): NaviContentType {
            return entries.find { it.name == value } ?: PHOTO
        }
    }
}
