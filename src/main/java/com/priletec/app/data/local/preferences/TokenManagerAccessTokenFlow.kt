/*
 * Exposes the stored access token as a cold Flow. Each collect call subscribes to the upstream
 * preferences flow through a fresh mapping collector.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TokenManagerAccessTokenFlow(private val upstream: Flow<Preferences>) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(TokenManagerAccessTokenCollector(collector))
}
