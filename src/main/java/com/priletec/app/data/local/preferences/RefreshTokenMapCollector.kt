/*
 * Sits between RefreshTokenFlow and its caller, turning each Preferences snapshot into one
 * emission.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector intermedio que extrae el refresh token
 */
internal class RefreshTokenMapCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields null downstream, not an empty string.
        collector.emit(value[TokenManager.REFRESH_TOKEN_KEY])
    }
}
