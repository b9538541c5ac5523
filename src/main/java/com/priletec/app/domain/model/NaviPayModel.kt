/*
 * Payment models; unknown or null names parse to null, with no default.
 */
package com.priletec.app.domain.model

enum class NaviPayModel {
    PER_VIEW, UNLOCK_ALL;

    companion object {
        fun fromString(value: String?): NaviPayModel? {
            return entries.find { it.name == value }
        }
    }
}
