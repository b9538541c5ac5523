/*
 * Emits the FCM token entry of every preferences snapshot, and passes null downstream when the key
 * is unset.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class TokenManagerFcmTokenCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) = downstream.emit(value[TokenManager.FCM_TOKEN_KEY])
}
