/*
 * Media kinds, with a parser that tolerates unknown names.
 */
package com.priletec.app.domain.model

enum class MediaType {
    PHOTO,
    VIDEO;

    companion object {
        /**
         * Matching is case-sensitive, so "video" in lowercase yields PHOTO, like any unrecognised
         * value.
         */
        fun fromString(value: String): MediaType =
            entries.find { it.name == value } ?: PHOTO
    }
}
