package com.priletec.app

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.location.Location
import android.location.LocationManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import coil.Coil
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.firebase.FirebaseApp
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.local.preferences.dataStore
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Proxy
import java.util.UUID

/**
 * Base of the tests that run the app as a user does: NearApplication and MainActivity under Robolectric,
 * against the in-process backend replacement (stubs/backend), with the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTest.NoGooglePlaces::class])
abstract class AppTest {
    /** Google Places can't be reached from here: its client can't be made, so PlacesService searches OpenStreetMap. */
    @Implements(Places::class)
    class NoGooglePlaces {
        companion object {
            @JvmStatic @Implementation
            fun createClient(context: Context): PlacesClient = throw IllegalStateException("Google Places no disponible")
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun resetApp() {
        FirebaseApp.initializeApp(context)
        // The DataStore outlives a test's Application: every test starts with no stored session.
        runBlocking { context.dataStore.edit { it.clear() } }
        // Uploads run as WorkManager jobs: androidx.startup doesn't start WorkManager under Robolectric, and
        // WorkManager outlives a test's Application, so each test starts its own. Its CONNECTED constraint needs a
        // validated network, which Robolectric's default one isn't.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(context.packageName).build())
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        backend.setPaymentsMode("WALLET") // the backend outlives each test: its default mode
        Coil.reset() // its image loader would outlive the previous test's Application
        // FileProvider keeps the folders of the first Application that asked; each test's Application has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Google's map code isn't installed under Robolectric: camera moves get a placeholder (the map never draws).
        CameraUpdateFactory.zza(Proxy.newProxyInstance(
            ICameraUpdateFactoryDelegate::class.java.classLoader, arrayOf(ICameraUpdateFactoryDelegate::class.java)
        ) { _, method, args -> if (method.name == "asBinder") null else ObjectWrapper.wrap(args?.toList() ?: emptyList<Any>()) }
            as ICameraUpdateFactoryDelegate)
    }

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** Closes the activities a test left open, so that none keeps working into the next test. */
    @After
    fun closeTheApp() = scenarios.forEach { runCatching { it.close() } }

    /** The app's own TokenManager once it has started: a singleton whose cached token the app's requests carry. */
    private var appTokens: TokenManager? = null

    /** Launches MainActivity as the launcher does, or with the given intent. */
    fun launch(intent: Intent = Intent(context, MainActivity::class.java)): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also {
            scenarios += it
            it.onActivity { activity -> appTokens = activity.tokenManager }
            compose.waitForIdle()
        }

    /** Waits until a node shows this text (network answers arrive off the UI thread). */
    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 30_000) = try {
        compose.waitUntil(timeoutMillis) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true) // a dialog or popup is a root of its own
        val screen = (0 until roots.fetchSemanticsNodes().size).joinToString("\n") { roots[it].printToString() }
        throw AssertionError("\"$text\" not shown; the screen:\n$screen", e)
    }

    /** One of the app's Retrofit APIs against the backend replacement, as the given user. */
    fun <T> api(type: Class<T>, token: String? = null): T = backend.api(type, token)

    /** Registers a new user with the backend replacement. */
    fun register(name: String = "Ana Prueba", password: String = "secreto123"): AuthResponseDto = runBlocking {
        val email = "u${UUID.randomUUID().toString().take(8)}@near.test"
        api(AuthApi::class.java).register(RegisterRequest(email, password, name, null, "android", "test", "1.0.3")).data!!
    }

    /** Stores this user's session as the app's login does (in the app's own TokenManager once it has started). */
    fun signIn(auth: AuthResponseDto) = runBlocking {
        (appTokens ?: TokenManager(context)).apply {
            saveTokens(auth.accessToken, auth.refreshToken)
            saveUserInfo(auth.user.id, false)
        }
    }

    /** Registers a user and stores its session as the app's login does. */
    fun storedSession(name: String = "Ana Prueba", password: String = "secreto123"): AuthResponseDto =
        register(name, password).also { signIn(it) }

    /** Grants location and gives the device a GPS fix here. */
    fun locateAt(lat: Double, lng: Double) {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).run {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lng
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
    }

    /** Runs the main looper until [condition] holds (the services' answers arrive off the UI thread). */
    fun idleUntil(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A screen's ViewModel, as its NavHost entry holds it (for what the map's markers would do: they can't be tapped here). */
    inline fun <reified T : ViewModel> viewModel(scenario: ActivityScenario<MainActivity>): T {
        var found: T? = null
        scenario.onActivity { a ->
            val nav = a.viewModelStore.keys().mapNotNull { a.viewModelStore[it] }.single { it.javaClass.simpleName == "NavControllerViewModel" }
            @Suppress("UNCHECKED_CAST")
            val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<String, ViewModelStore>
            found = stores.values.flatMap { s -> s.keys().mapNotNull { s[it] } }.filterIsInstance<T>().single()
        }
        return found!!
    }

    companion object {
        val backend: StubBackend by lazy { StubBackend.start() }
    }

    init {
        backend.applySettings()
    }
}

/** One of the app's Retrofit APIs against this backend, as the given user (a token) or anonymous. */
fun <T> StubBackend.api(type: Class<T>, token: String? = null): T = Retrofit.Builder().baseUrl(apiUrl)
    .client(OkHttpClient.Builder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().apply { token?.let { header("Authorization", "Bearer $it") } }.build())
    }.build())
    .addConverterFactory(GsonConverterFactory.create()).build().create(type)
