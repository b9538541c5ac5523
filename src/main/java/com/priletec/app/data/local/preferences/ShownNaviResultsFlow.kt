package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow que transforma el Flow de Preferences en un Flow del set de shown navi IDs.
 * Esto permite obtener los shown navi IDs como un Flow compatible con coroutines
 */
internal class ShownNaviResultsFlow(
    private val flow: Flow<Preferences>
) : Flow<Set<String>> {
    
    /**
     * Runs until the source completes or the caller cancels; every Preferences emission yields one
     * set, even if unchanged.
     */
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        flow.collect(
            // Mapear cada valor emitido extrayendo shown navi IDs
            ShownNaviResultsMapCollector(collector)
        )
    }
}
