package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector intermedio que extrae el set de shown navi IDs
 */
internal class ShownNaviResultsMapCollector(
    private val collector: FlowCollector<Set<String>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes an empty set, so collectors never receive null.
        val ids = value[TokenManager.SHOWN_NAVI_RESULTS_KEY] ?: emptySet()
        collector.emit(ids)
    }
}
