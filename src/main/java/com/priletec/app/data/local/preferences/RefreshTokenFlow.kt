package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow que transforma el Flow de Preferences en un Flow del refresh token.
 */
internal class RefreshTokenFlow(
    private val flow: Flow<Preferences>
) : Flow<String?> {
    
    /**
     * Each call collects the source again and forwards one token per Preferences emission, with no
     * deduplication.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(
            // Mapear cada valor emitido extrayendo el refresh token
            RefreshTokenMapCollector(collector)
        )
    }
}
