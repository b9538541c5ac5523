/*
 * Edit block that stores the given device id and replaces any earlier value under the same key.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class TokenManagerSaveDeviceId(private val newDeviceId: String) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[TokenManager.DEVICE_ID_KEY] = newDeviceId
    }
}
