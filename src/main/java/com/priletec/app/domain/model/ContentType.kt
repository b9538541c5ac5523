/*
 * Enum of three content kinds; fromString matches entry names exactly, so case counts, and returns
 * PHOTO for any unmatched text, e.g. "photo" or "".
 */
package com.priletec.app.domain.model

enum class ContentType {
    PHOTO,
    VIDEO,
    BOTH;

    companion object {
        fun fromString(value: String): ContentType {
            return entries.firstOrNull { it.name == value } ?: PHOTO
        }
    }
}
