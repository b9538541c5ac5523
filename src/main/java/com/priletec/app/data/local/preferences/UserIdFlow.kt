package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow que transforma el Flow de Preferences en un Flow del user ID.
 */
internal class UserIdFlow(
    private val flow: Flow<Preferences>
) : Flow<String?> {
    
    /**
     * Nothing here stops after the first value; callers wanting a single ID must limit it
     * themselves.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(
            // Mapear cada valor emitido extrayendo el user ID
            UserIdMapCollector(collector)
        )
    }
}
