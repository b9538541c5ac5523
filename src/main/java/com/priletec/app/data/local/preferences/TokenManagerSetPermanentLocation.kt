/*
 * Stores the permanent-location flag as a Boolean, overwriting the earlier setting.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPermanentLocation(enabled: Boolean) {
    this[TokenManager.PERMANENT_LOCATION_KEY] = enabled
}
