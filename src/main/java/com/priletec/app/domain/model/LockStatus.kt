/*
 * Lock states, with a parser that maps stored names back to values.
 */
package com.priletec.app.domain.model

enum class LockStatus {
    UNLOCKED,
    LOCKED,
    PENDING_PAYMENT;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "locked" or blank input falls back to UNLOCKED.
         */
        fun fromString(value: String): LockStatus =
            entries.find { it.name == value } ?: UNLOCKED
    }
}
