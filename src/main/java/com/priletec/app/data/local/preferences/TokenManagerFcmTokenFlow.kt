/*
 * FCM-token view of the preferences flow. Nothing is read until it is collected, and each
 * collector gets its own mapping wrapper.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TokenManagerFcmTokenFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(TokenManagerFcmTokenCollector(collector))
}
