/*
 * Stores the FCM token, replacing any earlier value under that key.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveFcmToken(token: String) {
    this[TokenManager.FCM_TOKEN_KEY] = token
}
