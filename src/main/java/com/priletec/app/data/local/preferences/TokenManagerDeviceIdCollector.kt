/*
 * Forwards the stored device id from each preferences snapshot downstream, or null when none has
 * been saved.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class TokenManagerDeviceIdCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) = downstream.emit(value[TokenManager.DEVICE_ID_KEY])
}
