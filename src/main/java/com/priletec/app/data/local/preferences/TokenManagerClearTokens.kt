/*
 * Edit block that removes the access token, refresh token, user id and anonymous flag, while the
 * device id and FCM token keys stay.
 */
package com.priletec.app.data.local.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal class TokenManagerClearTokens : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Removing a key that is not set leaves the preferences unchanged.
        preferences.remove(TokenManager.ACCESS_TOKEN_KEY)
        preferences.remove(TokenManager.REFRESH_TOKEN_KEY)
        preferences.remove(TokenManager.USER_ID_KEY)
        preferences.remove(TokenManager.IS_ANONYMOUS_KEY)
    }
}
