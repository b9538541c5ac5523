/*
 * Lists transaction kinds and parses them from exact constant names.
 */
package com.priletec.app.domain.model

enum class TransactionType {
    RECHARGE,
    WITHDRAWAL,
    REQUEST_PAYMENT,
    REQUEST_EARNING,
    REQUEST_REFUND,
    COMMISSION,
    BONUS,
    TIP_SENT,
    TIP_RECEIVED,
    MEDIA_PURCHASE,
    MEDIA_SALE,
    ;

    companion object {
        /**
         * The match is case-sensitive, so input such as "recharge" or "TIP" returns RECHARGE.
         */
        fun fromString(value: String): TransactionType =
            entries.find { it.name == value } ?: RECHARGE
    }
}
