package com.priletec.app.presentation.screens.home

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.Gson
import com.priletec.app.data.billing.BillingManager
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.data.local.preferences.dataStore
import com.priletec.app.data.remote.api.ABTrustApi
import com.priletec.app.data.remote.api.AuthApi
import com.priletec.app.data.remote.api.NaviApi
import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.auth.RegisterRequest
import com.priletec.app.data.repository.ABTrustRepositoryImpl
import com.priletec.app.data.repository.NaviRepositoryImpl
import com.priletec.app.di.NetworkModule
import com.priletec.app.presentation.screens.home.abtrust.ABTrustViewModel
import com.priletec.app.presentation.screens.home.abtrust.CreateABQuestionViewModel
import com.priletec.app.presentation.screens.home.navinews.CreateNaviPostViewModel
import com.priletec.app.presentation.screens.home.navinews.NaviNewsViewModel
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.LocationService
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.PlacesService
import com.priletec.stubs.StubBackend
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import retrofit2.Retrofit

/** NaviNews and A/B Trust ViewModels against the in-process backend, two users at the same spot in Lima. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [HomeViewModelsTest.LimaGeocoder::class])
class HomeViewModelsTest {
    /** The geocoder's answer for any point: Lima. */
    @Implements(Geocoder::class)
    class LimaGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale("es", "PE")).apply { locality = "Lima" })
    }

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var tokens: TokenManager
    private lateinit var retrofit: Retrofit
    private val navi by lazy { NaviRepositoryImpl(retrofit.create(NaviApi::class.java)) }
    private val abTrust by lazy { ABTrustRepositoryImpl(retrofit.create(ABTrustApi::class.java)) }
    private val config by lazy { PaymentsConfigStore { retrofit.create(PaymentApi::class.java) } }
    private val location by lazy { LocationService(context) }
    private val places by lazy { PlacesService(context, location) }
    private lateinit var ana: AuthResponseDto
    private lateinit var beto: AuthResponseDto

    @Before
    fun setUp() {
        backend.applySettings()
        backend.setPaymentsMode("WALLET")
        // Cloudinary's uploads are WorkManager jobs that need a connected, validated network and a default process
        // (Robolectric leaves applicationInfo.processName null); the app's startup provider initializes WorkManager.
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        context.applicationInfo.processName = context.packageName
        runCatching { WorkManager.getInstance(context) }.onFailure { WorkManager.initialize(context, Configuration.Builder().build()) }
        tokens = TokenManager(context)
        retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(tokens), Gson())
        runBlocking {
            context.dataStore.edit { it.clear() }
            val auth = retrofit.create(AuthApi::class.java)
            fun signUp(name: String) = RegisterRequest("$name${UUID.randomUUID()}@test.pe", "secreto123", name, null, "android", "test", "1.0.3")
            ana = auth.register(signUp("Ana")).data!!
            beto = auth.register(signUp("Beto")).data!!
        }
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        standAt(-12.0464, -77.0428)
    }

    /** The device's location fix. */
    private fun standAt(lat: Double, lng: Double) = shadowOf(context.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })

    companion object {
        // One server for the class: Cloudinary's MediaManager keeps the first upload URL for the whole process.
        val backend: StubBackend by lazy { StubBackend.start() }
    }

    private fun actAs(user: AuthResponseDto) = runBlocking {
        tokens.saveTokens(user.accessToken, user.refreshToken)
        tokens.saveUserInfo(user.user.id, false)
    }

    private fun until(what: String, cond: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun photo(): Uri = Uri.fromFile(File(context.cacheDir, "navi.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    })

    private fun publish(description: String, edit: CreateNaviPostViewModel.() -> Unit): CreateNaviPostViewModel =
        CreateNaviPostViewModel(navi, CloudinaryService(context), location, config).apply {
            setPhoto(photo())
            onDescriptionChange(description)
            edit()
            publish()
            until("published $description ${state.value}") { state.value.published || state.value.error != null }
        }

    private fun CreateNaviPostViewModel.published() = assertEquals(null to true, state.value.error to state.value.published)

    private fun news() = NaviNewsViewModel(navi, location, places, BillingManager(context), config).apply {
        until("posts") { !state.value.isLoading && state.value.hasLocation }
    }

    private fun NaviNewsViewModel.open(postId: String) {
        onPostTap(postId)
        until("detail") { state.value.selectedDetail?.id == postId && !state.value.isLoadingDetail }
    }

    @Test
    fun aNeighbourSeesFreeAndPaidPostsOpensTheFreeOneIsRefusedTheUnlockReportsAndTheAuthorDeletes() {
        actAs(ana)
        val blank = publish("   ") {}
        assertEquals("Escribe una descripción", blank.state.value.error)
        publish("Choque en la avenida") { setFree(true) }.published()
        publish("Atardecer en la Costa Verde") { setPrice(30) }.published()

        actAs(beto)
        val vm = news()
        assertEquals(2, vm.state.value.posts.size)
        val free = vm.state.value.posts.single { it.isFree }
        val paid = vm.state.value.posts.single { !it.isFree }
        vm.open(free.id)
        assertNotNull(vm.state.value.selectedDetail!!.contentUrl)
        vm.open(paid.id)
        assertNull(vm.state.value.selectedDetail!!.contentUrl)
        vm.unlockSelected()
        until("refusal") { vm.state.value.error != null }
        assertEquals("Saldo insuficiente. Necesitas 30 Nears", vm.state.value.error)
        synchronized(backend.backend) { backend.backend.users.getValue(beto.user.id).nears += 30 }
        vm.unlockSelected()
        until("unlock") { vm.state.value.message == "Publicación desbloqueada" }
        assertNotNull(vm.state.value.selectedDetail!!.contentUrl)
        vm.reportSelected("No es real")
        until("report") { vm.state.value.message == "Reporte enviado. Gracias." }
        assertNull(vm.state.value.selectedDetail)

        actAs(ana)
        val mine = news()
        mine.open(free.id)
        mine.deleteSelected()
        until("deleted") { mine.state.value.posts.size == 1 }
        assertEquals("Publicación eliminada", mine.state.value.message)
    }

    @Test
    fun inDirectModeAPaidPostNeedsATierAndItsPlayPurchaseAnswersUnpaid() {
        backend.setPaymentsMode("DIRECT")
        standAt(-16.3989, -71.5350) // Arequipa: away from the other tests' posts
        actAs(ana)
        val untiered = publish("Concierto en el parque") { until("config") { state.value.isDirect } }
        assertEquals("Elige cuánto costará ver la publicación", untiered.state.value.error)
        publish("Concierto en el parque") { until("config") { state.value.isDirect }; setPriceTier(2) }.published()

        actAs(beto)
        val vm = news()
        vm.open(vm.state.value.posts.single().id)
        assertEquals("navinews_tier_2", vm.state.value.selectedDetail!!.iapProductId)
        vm.unlockSelectedWithIap(Robolectric.buildActivity(Activity::class.java).setup().get())
        until("unpaid") { !vm.state.value.isUnlocking }
        assertEquals("Google Play no está disponible", vm.state.value.error)
        assertTrue(!vm.state.value.selectedDetail!!.isUnlocked)
    }

    @Test
    fun aQuestionPublishedForLimaIsVotedByANeighbourAndDeletedByItsAuthor() {
        actAs(ana)
        val create = CreateABQuestionViewModel(abTrust, location, places)
        until("city") { create.state.value.city == "Lima" && !create.state.value.isResolvingCity }
        create.publish()
        assertEquals("Escribe la pregunta", create.state.value.error)
        create.onQuestionChange("¿Ceviche o lomo saltado?")
        create.onOptionAChange("Ceviche")
        create.onOptionBChange("Lomo saltado")
        create.publish()
        until("published") { create.state.value.published }

        actAs(beto)
        val section = ABTrustViewModel(abTrust, location, places)
        section.loadForMyCity()
        until("questions") { section.state.value.questions.isNotEmpty() }
        val q = section.state.value.questions.single()
        assertNull(q.percentA)
        section.vote(q.id, "A")
        until("vote") { section.state.value.questions.single().hasVoted }
        section.state.value.questions.single().run {
            assertEquals(1, votesA); assertEquals(100, percentA); assertEquals(0, percentB)
        }

        actAs(ana)
        val mine = ABTrustViewModel(abTrust, location, places)
        mine.loadForMyCity()
        until("mine") { mine.state.value.questions.isNotEmpty() }
        mine.deleteQuestion(q.id)
        until("closed") { mine.state.value.questions.isEmpty() }
        assertEquals("Pregunta cerrada", mine.state.value.message)
    }
}
