package com.priletec.app

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.local.preferences.dataStore
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID

/**
 * Base of the tests that run the app as a user does: NearApplication and MainActivity under Robolectric,
 * against the in-process backend replacement (stubs/backend), with the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun resetApp() {
        FirebaseApp.initializeApp(context)
        // The DataStore outlives a test's Application: every test starts with no stored session.
        runBlocking { context.dataStore.edit { it.clear() } }
    }

    /** Launches MainActivity as the launcher does, or with the given intent. */
    fun launch(intent: Intent = Intent(context, MainActivity::class.java)): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also { compose.waitForIdle() }

    /** Registers a user with the backend replacement and stores the session as the app's login does. */
    fun storedSession(name: String = "Ana Prueba", password: String = "secreto123"): AuthResponseDto = runBlocking {
        val email = "u${UUID.randomUUID().toString().take(8)}@near.test"
        val api = Retrofit.Builder().baseUrl(backend.apiUrl).addConverterFactory(GsonConverterFactory.create())
            .build().create(AuthApi::class.java)
        val auth = api.register(RegisterRequest(email, password, name, null, "android", "test", "1.0.3")).data!!
        TokenManager(context).apply {
            saveTokens(auth.accessToken, auth.refreshToken)
            saveUserInfo(auth.user.id, false)
        }
        auth
    }

    companion object {
        val backend: StubBackend by lazy { StubBackend.start().also { it.applySettings() } }
    }

    init {
        backend.applySettings()
    }
}
