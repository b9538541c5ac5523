/*
 * Writes both tokens into one MutablePreferences, overwriting earlier values; neither key is
 * cleared or validated.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveTokens(
    accessToken: String,
    refreshToken: String
) {
    this[TokenManager.ACCESS_TOKEN_KEY] = accessToken
    this[TokenManager.REFRESH_TOKEN_KEY] = refreshToken
}
