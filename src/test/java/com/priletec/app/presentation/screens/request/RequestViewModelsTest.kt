package com.priletec.app.presentation.screens.request

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.local.preferences.dataStore
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.ChatApi
import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.api.UpdateLocationRequest
import com.priletec.app.data.remote.api.UserApi
import com.priletec.app.data.remote.api.WalletApi
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import com.priletec.app.data.remote.websocket.ChatWebSocketService
import com.priletec.app.data.repository.AuthRepositoryImpl
import com.priletec.app.data.repository.PaymentRepositoryImpl
import com.priletec.app.data.repository.RequestRepositoryImpl
import com.priletec.app.data.repository.WalletRepositoryImpl
import com.priletec.app.di.NetworkModule
import com.priletec.app.domain.model.RequestStatus
import com.priletec.app.domain.model.TrustMode
import com.priletec.app.presentation.screens.request.detail.RequestDetailViewModel
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.DirectionsService
import com.priletec.app.util.LocationService
import com.priletec.app.util.LocationUpdateManager
import com.priletec.app.util.NotificationService
import com.priletec.app.util.PaymentResultStore
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.PlacesService
import com.priletec.app.AppTest
import java.io.File
import java.util.UUID
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Retrofit

/**
 * Creating, finding and carrying out a request through RequestViewModel and RequestDetailViewModel against the
 * in-process backend. Ana asks, Beto answers; one DataStore holds one session, so actAs switches user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestViewModelsTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val backend get() = AppTest.backend
    private lateinit var tokens: TokenManager
    private lateinit var retrofit: Retrofit
    private lateinit var ana: AuthResponseDto
    private lateinit var beto: AuthResponseDto
    private val plaza = LatLng(-12.0464, -77.0301)
    private val locationService by lazy { LocationService(app) }
    private val config by lazy { PaymentsConfigStore { api<PaymentApi>() } }
    private val results = PaymentResultStore()

    private inline fun <reified T> api(): T = retrofit.create(T::class.java)

    @Before
    fun setUp() {
        backend.applySettings()
        tokens = TokenManager(app)
        retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(tokens), Gson())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        moveTo(plaza)
        // Cloudinary uploads run as WorkManager jobs needing a validated network (requests-data.md).
        app.applicationInfo.processName = app.packageName
        runCatching { WorkManager.getInstance(app) }.onFailure { WorkManager.initialize(app, Configuration.Builder().build()) }
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        runBlocking {
            app.dataStore.edit { it.clear() }
            fun signUp(name: String) =
                RegisterRequest("$name-${UUID.randomUUID()}@near.test", "secreto123", name, null, "android", "test", "1.0.3")
            ana = api<AuthApi>().register(signUp("Ana")).data!!
            beto = api<AuthApi>().register(signUp("Beto")).data!!
        }
    }

    /** The backend is shared by the whole run (AppTest.backend): leave it in its default payments mode. */
    @After
    fun tearDown() = backend.setPaymentsMode("WALLET")

    private fun actAs(user: AuthResponseDto) = runBlocking {
        tokens.saveTokens(user.accessToken, user.refreshToken)
        tokens.saveUserInfo(user.user.id, false)
    }

    /** The device's GPS fix, as the location services read it. */
    private fun moveTo(p: LatLng) = shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = p.latitude; longitude = p.longitude
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
    )

    /** Runs the main looper (moving its clock by [advance] each turn) until [cond] holds. */
    private fun until(what: String, advance: Duration = Duration.ZERO, tries: Int = 600, cond: () -> Boolean) {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idleFor(advance)
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun requestVm(): RequestViewModel {
        val userApi = api<UserApi>()
        return RequestViewModel(
            RequestRepositoryImpl(api<RequestApi>()), WalletRepositoryImpl(api<WalletApi>()),
            AuthRepositoryImpl(api(), userApi, tokens, { ChatWebSocketService(tokens, Gson()) }, NotificationService(app)),
            locationService, LocationUpdateManager(app, locationService, userApi, tokens), PlacesService(app, locationService),
            DirectionsService(app), PaymentRepositoryImpl(api<PaymentApi>()), config, results
        ).also { vm -> until("the pin at the device's place") { vm.state.value.createState.locationAddress.isNotBlank() } }
    }

    private fun detailVm(requestId: String) = RequestDetailViewModel(
        RequestRepositoryImpl(api<RequestApi>()), locationService,
        LocationUpdateManager(app, locationService, api<UserApi>(), tokens), tokens, CloudinaryService(app),
        NotificationService(app), PaymentRepositoryImpl(api<PaymentApi>()), SavedStateHandle(mapOf("requestId" to requestId))
    ).also { vm -> until("request $requestId") { vm.state.value.request != null && !vm.state.value.isLoading } }

    /** Ana's request at the plaza, created through the API (no Nears held). */
    private fun anaAsks(): String = runBlocking {
        actAs(ana)
        api<RequestApi>().createRequest(
            CreateRequestRequest(plaza.latitude, plaza.longitude, "Plaza de Armas", description = "Foto de la catedral", rewardNears = 0)
        ).data!!.id
    }

    @Test
    fun placeSearchCoverageAndPublishingWithEnoughNears() {
        actAs(beto)
        runBlocking { api<UserApi>().updateLocation(UpdateLocationRequest(-12.0466, -77.0303)) }
        actAs(ana)
        backend.backend.users[ana.user.id]!!.nears = 100
        val vm = requestVm()

        vm.onSearchQueryChange("Plaza de Armas")
        until("place results") { vm.state.value.createState.searchResults.isNotEmpty() }
        vm.onPlaceSelected(vm.state.value.createState.searchResults.first().placeId)
        until("picked place") { vm.state.value.createState.selectedLocation == LatLng(-12.0464, -77.0301) }
        vm.onLocationSelected(LatLng(-12.0465, -77.0302))
        vm.onRadiusChange(300)
        until("coverage") { vm.state.value.createState.coverageCanAccept != null }
        assertTrue(vm.state.value.createState.coverageCanAccept!! >= 1)

        vm.onDurationChange(120)
        vm.onRewardNearsChange(40)
        vm.onTrustModeChange(TrustModeOption.TRUST)
        vm.onDescriptionChange("Foto de la fachada de la catedral")
        vm.publishRequest()
        until("published") { vm.state.value.createState.showSuccessDialog }
        val created = vm.state.value.createState.createdRequest!!
        assertEquals(120, created.maxDurationMinutes)
        assertEquals(300, created.radiusMeters)
        assertEquals(40, created.rewardNears)
        assertEquals(TrustMode.TRUST, created.trustMode)
    }

    @Test
    fun directModeCheckoutAnswersUnpaidAndTheRequestKeepsWaiting() {
        backend.setPaymentsMode("DIRECT")
        actAs(ana)
        val vm = requestVm()
        until("payments config") { vm.state.value.isDirect }
        vm.onRewardTotalChange(vm.getTotalMinimoPen())
        vm.onDescriptionChange("Foto de la fachada de la catedral")
        vm.publishRequest()
        until("checkout") { vm.state.value.createState.checkoutUrl != null }
        val waiting = vm.state.value.createState.awaitingPaymentRequestId!!
        vm.clearCheckoutUrl()

        // The Custom Tab comes back through near://payment/success; the backend still answers unpaid.
        results.result.value = "success"
        until("ten unpaid status checks", advance = Duration.ofSeconds(1)) {
            vm.state.value.createState.paymentMessage!!.startsWith("Tu pago está en proceso")
        }
        assertEquals(waiting, vm.state.value.createState.awaitingPaymentRequestId)
        assertEquals(RequestStatus.PENDING_PAYMENT, runBlocking { RequestRepositoryImpl(api()).getRequestById(waiting).data!!.status })
    }

    @Test
    fun nearbyUserSeesTheRequestOnTheMapWithAStraightLineAndTheMapRefreshes() {
        val first = anaAsks()
        actAs(beto)
        moveTo(LatLng(-12.0480, -77.0310))
        val vm = requestVm()
        vm.setScreenMode(RequestScreenMode.SEARCH)
        until("nearby list") { vm.state.value.searchState.nearbyRequests.any { it.id == first } }

        vm.selectRequestOnMap(vm.state.value.searchState.nearbyRequests.first { it.id == first })
        until("route") { !vm.state.value.searchState.isRouteLoading }
        assertEquals(2, vm.state.value.searchState.routePoints.size)
        assertTrue(vm.state.value.searchState.routeIsStraightLine)

        vm.iniciarRefrescoDelMapa()
        val second = anaAsks()
        actAs(beto)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        until("refreshed map") { vm.state.value.searchState.nearbyRequests.any { it.id == second } }
        vm.detenerRefrescoDelMapa()
    }

    @Test
    fun responderAcceptsCapturesAndDeliversWithinTheRadius() {
        val id = anaAsks()
        actAs(beto)
        val vm = detailVm(id)
        vm.showAcceptConfirmDialog()
        vm.acceptRequest()
        until("accepted") { vm.state.value.isAccepted }
        assertTrue(vm.state.value.isCurrentUserResponder)

        vm.showCameraScreen()
        val photo = photo()
        repeat(4) { vm.addCapturedPhoto(photo) }
        assertEquals(3, vm.state.value.capturedPhotos.size)
        vm.removeCapturedPhoto(photo)
        vm.addCapturedPhoto(photo)

        moveTo(LatLng(-12.0480, -77.0301))
        vm.deliverContent()
        until("distance check") { vm.state.value.errorMessage != null }
        assertTrue(vm.state.value.errorMessage!!.startsWith("Tienes que estar a menos de 75 m"))

        moveTo(plaza)
        vm.deliverContent()
        until("delivered") { vm.state.value.isDelivered || (vm.state.value.errorMessage != null && !vm.state.value.isDelivering) }
        assertEquals(null, vm.state.value.errorMessage)
        assertTrue(vm.state.value.showDeliverSuccessDialog)
        assertEquals(RequestStatus.DELIVERED, vm.state.value.request!!.status)
        assertEquals(1, vm.state.value.request!!.media.size)
    }

    private fun photo() = Uri.fromFile(File(app.cacheDir, "foto.jpg").apply { writeBytes(JPEG) })

    private companion object {
        /** A 1x1 JPEG, what the camera leaves in the capture step's file. */
        val JPEG: ByteArray = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).let { bmp ->
            java.io.ByteArrayOutputStream().also { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        }
    }
}
