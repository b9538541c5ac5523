/*
 * Turns each preferences snapshot into the archived conversation ids, emitting an empty set
 * instead of null when nothing is stored.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class TokenManagerArchivedConversationsCollector(
    private val downstream: FlowCollector<Set<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        downstream.emit(value[TokenManager.ARCHIVED_CONVERSATIONS_KEY] ?: emptySet())
}
