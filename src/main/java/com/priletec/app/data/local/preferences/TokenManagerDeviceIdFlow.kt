/*
 * Device-id view of the preferences flow. Each collection wraps the downstream collector in a
 * device-id collector and then collects upstream.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TokenManagerDeviceIdFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(TokenManagerDeviceIdCollector(collector))
}
