/*
 * Removes one ID from the stored archived-conversation set.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.removeArchivedConversation(id: String) {
    // If the key is missing, an empty set gets stored.
    this[TokenManager.ARCHIVED_CONVERSATIONS_KEY] = (this[TokenManager.ARCHIVED_CONVERSATIONS_KEY] ?: emptySet()) - id
}
