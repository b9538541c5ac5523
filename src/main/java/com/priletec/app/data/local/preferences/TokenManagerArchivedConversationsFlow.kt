/*
 * Cold Flow of archived conversation ids. Every collect runs the upstream preferences flow with
 * its own collector, so it emits once per snapshot.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TokenManagerArchivedConversationsFlow(private val upstream: Flow<Preferences>) :
    Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) =
        upstream.collect(TokenManagerArchivedConversationsCollector(collector))
}
