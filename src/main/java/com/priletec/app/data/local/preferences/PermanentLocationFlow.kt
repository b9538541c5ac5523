/*
 * Exposes the permanent-location flag as a cold Flow; each collect starts a new collection of the
 * source and wraps the downstream collector so every snapshot is mapped.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * PermanentLocation Flow 구현
 */
class PermanentLocationFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PermanentLocationFlowCollector(collector))
    }
}
