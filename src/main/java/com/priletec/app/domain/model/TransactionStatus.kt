/*
 * Lists transaction states and parses them from exact constant names.
 */
package com.priletec.app.domain.model

enum class TransactionStatus {
    PENDING,
    COMPLETED,
    FAILED,
    CANCELLED,
    ;

    companion object {
        /**
         * The match is case-sensitive, so "completed" or any unknown name yields PENDING.
         */
        fun fromString(value: String): TransactionStatus =
            entries.find { it.name == value } ?: PENDING
    }
}
