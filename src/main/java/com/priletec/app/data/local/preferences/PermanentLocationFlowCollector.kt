/*
 * Emits the flag under TokenManager.PERMANENT_LOCATION_KEY for each preferences snapshot; an
 * absent key reads as true rather than false or null.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * PermanentLocation Flow 수집기
 */
class PermanentLocationFlowCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[TokenManager.PERMANENT_LOCATION_KEY] ?: true)
    }
}
