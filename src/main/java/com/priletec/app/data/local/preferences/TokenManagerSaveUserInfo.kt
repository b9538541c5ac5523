/*
 * Stores the user ID and anonymous flag in one MutablePreferences, overwriting any previous
 * values.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveUserInfo(
    userId: String,
    isAnonymous: Boolean
) {
    this[TokenManager.USER_ID_KEY] = userId
    this[TokenManager.IS_ANONYMOUS_KEY] = isAnonymous
}
