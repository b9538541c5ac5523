/*
 * Builds an edit block that adds one conversation id to the archived set.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class TokenManagerAddArchivedConversation(private val id: String) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A missing key starts from an empty set. Adding an id that is already present leaves the
        // set unchanged.
        val current = preferences[TokenManager.ARCHIVED_CONVERSATIONS_KEY] ?: emptySet()
        preferences[TokenManager.ARCHIVED_CONVERSATIONS_KEY] = current + id
    }
}
