/*
 * Maps each DataStore preferences snapshot to its access-token entry, and forwards null to the
 * downstream collector when the key is absent.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class TokenManagerAccessTokenCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) = downstream.emit(value[TokenManager.ACCESS_TOKEN_KEY])
}
