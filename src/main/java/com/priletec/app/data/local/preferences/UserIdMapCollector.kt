/*
 * Sits between UserIdFlow and its caller, emitting the stored user ID for each Preferences
 * snapshot.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector intermedio que extrae el user ID
 */
internal class UserIdMapCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key yields null downstream.
        collector.emit(value[TokenManager.USER_ID_KEY])
    }
}
