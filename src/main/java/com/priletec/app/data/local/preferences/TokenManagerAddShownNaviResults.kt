/*
 * Builds an edit block that merges a batch of ids into the shown-results set. Duplicates collapse,
 * and an empty batch still writes the key.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class TokenManagerAddShownNaviResults(private val ids: Collection<String>) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = preferences[TokenManager.SHOWN_NAVI_RESULTS_KEY] ?: emptySet()
        preferences[TokenManager.SHOWN_NAVI_RESULTS_KEY] = current + ids
    }
}
