/*
 * Exposes the stored device ID as a cold Flow: each collect subscribes to the preferences source
 * afresh and forwards every mapped value downstream.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * DeviceId Flow 구현
 */
class DeviceIdFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(DeviceIdFlowCollector(collector))
    }
}
