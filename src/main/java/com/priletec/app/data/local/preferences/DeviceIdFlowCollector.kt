/*
 * Maps every preferences snapshot to the value under TokenManager.DEVICE_ID_KEY and emits null
 * downstream when the key is absent, so no snapshot is skipped.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * DeviceId Flow 수집기
 */
class DeviceIdFlowCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[TokenManager.DEVICE_ID_KEY])
    }
}
