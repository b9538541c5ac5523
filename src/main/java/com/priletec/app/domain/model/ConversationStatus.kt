/*
 * Lists the conversation states and parses names into them.
 */
package com.priletec.app.domain.model

enum class ConversationStatus {
    ACTIVE,
    COMPLETED,
    EXPIRED;

    companion object {
        fun fromString(value: String): ConversationStatus {
            // Matching is exact and case-sensitive, so "active" falls back to ACTIVE.
            return entries.find { it.name == value } ?: ACTIVE
        }
    }
}
