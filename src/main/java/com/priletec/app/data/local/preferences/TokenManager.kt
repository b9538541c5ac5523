/*
 * Keeps session tokens, user identity, a device id, a location flag and two id sets in one
 * Preferences DataStore. Each value is exposed as a Flow and, for most keys, as a one-shot suspend
 * read. Access and refresh tokens are also mirrored in volatile fields so non-suspending callers
 * can read them. The init block and primeCache fill that mirror from disk, and saveTokens and
 * clearTokens change mirror and disk together under cacheMutex. getDeviceId creates and persists a
 * random UUID on first use, and set-valued entries are changed by read-modify-write inside
 * DataStore edit transactions.
 */
package com.priletec.app.data.local.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The preferencesDataStore delegate builds the store once and returns that same instance on every
 * access, so every read and write below shares the file "near_prefs".
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "near_prefs")

@Singleton
class TokenManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // Null both before the first disk read completes and when nothing is stored, so a null here
    // alone does not mean logged out.
    @Volatile private var cachedAccessToken: String? = null
    @Volatile private var cachedRefreshToken: String? = null

    /** A disk read into the cache runs wholly before or after saveTokens/clearTokens, so it can't undo them. */
    private val cacheMutex = Mutex()
    /** Makes getDeviceId's read-then-create one step, so concurrent first callers share one id. */
    private val deviceIdMutex = Mutex()

    init {
        // Warm the in-memory token cache off the main thread.
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.IO) {
            cacheMutex.withLock {
                // firstOrNull takes the current snapshot; if the flow ends without emitting, the
                // cache keeps whatever it held.
                context.dataStore.data.firstOrNull()?.let { prefs ->
                    cachedAccessToken = prefs[ACCESS_TOKEN_KEY]
                    cachedRefreshToken = prefs[REFRESH_TOKEN_KEY]
                }
            }
        }
    }

    // Suspending form of the init load; awaiting it guarantees the Sync getters reflect disk at
    // that moment.
    suspend fun primeCache() {
        cacheMutex.withLock {
            context.dataStore.data.firstOrNull()?.let { prefs ->
                cachedAccessToken = prefs[ACCESS_TOKEN_KEY]
                cachedRefreshToken = prefs[REFRESH_TOKEN_KEY]
            }
        }
    }

    // These never touch disk, so right after construction they can return null while the init load
    // is still running.
    fun getAccessTokenSync(): String? = cachedAccessToken
    fun getRefreshTokenSync(): String? = cachedRefreshToken

    @Throws(InterruptedException::class)
    fun getAccessTokenBlocking(): String? {
        // Falls back to disk only when the cache is null, blocking the calling thread until
        // primeCache finishes; a caller racing startup therefore waits for the read instead of
        // getting null.
        return cachedAccessToken ?: runBlocking {
            primeCache()
            cachedAccessToken
        }
    }

    fun getRefreshTokenBlocking(): String? {
        return cachedRefreshToken ?: runBlocking {
            primeCache()
            cachedRefreshToken
        }
    }

    // Each mapped flow emits on every DataStore update, including writes to unrelated keys, so
    // collectors can see the same value repeated.
    val accessToken: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[ACCESS_TOKEN_KEY]
    }

    suspend fun getAccessTokenOnce(): String? {
        return context.dataStore.data.firstOrNull()?.get(ACCESS_TOKEN_KEY)
    }

    val refreshToken: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[REFRESH_TOKEN_KEY]
    }

    suspend fun getRefreshTokenOnce(): String? {
        return context.dataStore.data.firstOrNull()?.get(REFRESH_TOKEN_KEY)
    }

    val userId: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[USER_ID_KEY]
    }

    suspend fun getUserIdOnce(): String? {
        return context.dataStore.data.firstOrNull()?.get(USER_ID_KEY)
    }

    fun isAnonymous(): Flow<Boolean> = anonymous

    // Absent key reads as false, which is also the state after clearTokens removes it.
    private val anonymous: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[IS_ANONYMOUS_KEY] ?: false
    }

    fun isLoggedIn(): Flow<Boolean> = loggedIn

    // True only when an access token is on disk; the cached fields and the refresh token play no
    // part.
    private val loggedIn: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[ACCESS_TOKEN_KEY] != null
    }

    val fcmToken: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[FCM_TOKEN_KEY]
    }

    // clearTokens leaves this key alone, so the FCM token survives logout.
    suspend fun saveFcmToken(token: String) {
        context.dataStore.edit { prefs ->
            prefs[FCM_TOKEN_KEY] = token
        }
    }

    suspend fun getFcmTokenOnce(): String? {
        return context.dataStore.data.firstOrNull()?.get(FCM_TOKEN_KEY)
    }

    val deviceId: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[DEVICE_ID_KEY]
    }

    // E.g. two coroutines calling concurrently on a fresh install: the first finds no id and
    // stores a UUID, the second then reads that same UUID under the lock.
    suspend fun getDeviceId(): String = deviceIdMutex.withLock {
        val existing = context.dataStore.data.firstOrNull()?.get(DEVICE_ID_KEY)
        // withLock is inline and releases the lock in a finally block, so this early return from
        // inside it still unlocks; a missing or empty stored id leads to a new one.
        if (!existing.isNullOrEmpty()) return existing
        val newId = UUID.randomUUID().toString()
        context.dataStore.edit { prefs ->
            prefs[DEVICE_ID_KEY] = newId
        }
        newId
    }

    // Defaults to true when never set, including after clearTokens removes it.
    val permanentLocation: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[PERMANENT_LOCATION_KEY] ?: true
    }

    suspend fun setPermanentLocation(enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[PERMANENT_LOCATION_KEY] = enabled
        }
    }

    suspend fun getShownNaviResults(): Set<String> {
        return context.dataStore.data.firstOrNull()?.get(SHOWN_NAVI_RESULTS_KEY) ?: emptySet()
    }

    // Empty input skips the disk write; the union collapses duplicates, e.g. stored {a,b} plus
    // [b,c] becomes {a,b,c}.
    suspend fun addShownNaviResults(ids: Collection<String>) {
        if (ids.isEmpty()) return
        context.dataStore.edit { prefs ->
            val current = prefs[SHOWN_NAVI_RESULTS_KEY] ?: emptySet()
            prefs[SHOWN_NAVI_RESULTS_KEY] = current + ids
        }
    }

    suspend fun getArchivedConversations(): Set<String> {
        return context.dataStore.data.firstOrNull()?.get(ARCHIVED_CONVERSATIONS_KEY) ?: emptySet()
    }

    suspend fun addArchivedConversation(id: String) {
        // Reading and writing inside one edit block keeps concurrent adds and removes from
        // overwriting each other.
        context.dataStore.edit { prefs ->
            val current = prefs[ARCHIVED_CONVERSATIONS_KEY] ?: emptySet()
            prefs[ARCHIVED_CONVERSATIONS_KEY] = current + id
        }
    }

    suspend fun removeArchivedConversation(id: String) {
        context.dataStore.edit { prefs ->
            val current = prefs[ARCHIVED_CONVERSATIONS_KEY] ?: emptySet()
            prefs[ARCHIVED_CONVERSATIONS_KEY] = current - id
        }
    }

    suspend fun saveTokens(accessToken: String, refreshToken: String) {
        // The cache is set before the disk write; if edit throws, the cache holds the new tokens
        // while disk keeps the old ones.
        cacheMutex.withLock {
            cachedAccessToken = accessToken
            cachedRefreshToken = refreshToken
            context.dataStore.edit { prefs ->
                prefs[ACCESS_TOKEN_KEY] = accessToken
                prefs[REFRESH_TOKEN_KEY] = refreshToken
            }
        }
    }

    suspend fun saveUserInfo(userId: String, isAnonymous: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[USER_ID_KEY] = userId
            prefs[IS_ANONYMOUS_KEY] = isAnonymous
        }
    }

    // Also drops user id, anonymous flag and location setting, but keeps device id, FCM token,
    // archived conversations and shown results.
    suspend fun clearTokens() {
        cacheMutex.withLock {
            cachedAccessToken = null
            cachedRefreshToken = null
            context.dataStore.edit { prefs ->
                prefs.remove(ACCESS_TOKEN_KEY)
                prefs.remove(REFRESH_TOKEN_KEY)
                prefs.remove(USER_ID_KEY)
                prefs.remove(IS_ANONYMOUS_KEY)
                prefs.remove(PERMANENT_LOCATION_KEY)
            }
        }
    }

    // These strings are the names on disk; renaming one leaves its stored value unreachable.
    companion object {
        internal val ACCESS_TOKEN_KEY = stringPreferencesKey("access_token")
        internal val REFRESH_TOKEN_KEY = stringPreferencesKey("refresh_token")
        internal val USER_ID_KEY = stringPreferencesKey("user_id")
        internal val IS_ANONYMOUS_KEY = booleanPreferencesKey("is_anonymous")
        internal val FCM_TOKEN_KEY = stringPreferencesKey("fcm_token")
        internal val DEVICE_ID_KEY = stringPreferencesKey("device_id")
        internal val PERMANENT_LOCATION_KEY = booleanPreferencesKey("permanent_location")
        internal val ARCHIVED_CONVERSATIONS_KEY = stringSetPreferencesKey("archived_conversations")
        internal val SHOWN_NAVI_RESULTS_KEY = stringSetPreferencesKey("shown_navi_results")
    }
}
