/*
 * Drives two view models directly, with no screen. The first test uses the paid-post creation view
 * model in direct payments mode. It waits for the payments config, checks that publishing without
 * a price tier is refused, then sets tier 2 and reads the created post back through the same API
 * to check its product id. The second test replaces Geocoder with LateLimaGeocoder, whose answer
 * for LIMA blocks on the shared latch limaAnswers until the test counts it down. That makes the
 * first tap's city arrive after the second tap's.
 */
package com.priletec.app.presentation.screens.home

import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.AppTest
import com.priletec.app.data.remote.api.ABTrustApi
import com.priletec.app.data.remote.api.NaviApi
import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.repository.ABTrustRepositoryImpl
import com.priletec.app.data.repository.NaviRepositoryImpl
import com.priletec.app.presentation.screens.home.abtrust.CreateABQuestionViewModel
import com.priletec.app.presentation.screens.home.navinews.CreateNaviPostViewModel
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.LocationService
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.PlacesService
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * What the screens' tests don't reach: in direct mode a paid post needs a price tier; map taps (the map can't be
 * tapped here) resolve the city of the last point.
 */
class HomeViewModelsTest : AppTest() {
    /** The geocoder: Lima's answer waits for [limaAnswers]; any other point is in Miraflores. */
    @Implements(Geocoder::class)
    class LateLimaGeocoder {
        /**
         * Robolectric runs this in place of Geocoder.getFromLocation. Awaiting the latch here
         * holds the calling lookup until the test counts the latch down.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            // Latitude is compared exactly, so only a tap on LIMA itself waits. The second tap at
            // -12.1211 answers at once with Miraflores.
            val lima = latitude == LIMA.latitude
            if (lima) limaAnswers.await()
            return listOf(Address(Locale("es", "PE")).apply { locality = if (lima) "Lima" else "Miraflores" })
        }
    }

    @Test
    fun inDirectModeAPaidPostNeedsATierWhichGivesItsPlayProduct() {
        backend.setPaymentsMode("DIRECT")
        val ana = storedSession("Ana Prueba")
        locateAt(-13.5319, -71.9675)
        val photo = Uri.fromFile(File(context.cacheDir, "navi.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        })
        val naviApi = api(NaviApi::class.java, ana.accessToken)
        val vm = CreateNaviPostViewModel(
            NaviRepositoryImpl(naviApi), CloudinaryService(context), LocationService(context),
            PaymentsConfigStore { api(PaymentApi::class.java, ana.accessToken) },
        )
        // The tier rule under test depends on isDirect, so the test waits up to 5 s for the
        // payments config to set it before publishing.
        idleUntil("config", 5_000) { vm.state.value.isDirect }
        vm.setPhoto(photo)
        vm.onDescriptionChange("Concierto en el parque")
        vm.publish()
        assertEquals("Elige cuánto costará ver la publicación", vm.state.value.error)

        vm.setPriceTier(2)
        vm.publish()
        idleUntil("published", 5_000) { vm.state.value.published || vm.state.value.error != null }
        assertEquals(null, vm.state.value.error)
        // Reads back through the same authenticated API at the located point. single() fails
        // unless exactly one nearby post is returned.
        val post = runBlocking { naviApi.getNearbyPosts(-13.5319, -71.9675).data!!.single() }
        // The tier chosen with setPriceTier(2) is expected to carry this product id.
        assertEquals("navinews_tier_2", post.iapProductId)
    }

    @Test
    @Config(shadows = [LateLimaGeocoder::class])
    fun aLateCityAnswerForAnEarlierTapDoesNotReplaceTheLastPointsCity() {
        val vm = CreateABQuestionViewModel(
            ABTrustRepositoryImpl(api(ABTrustApi::class.java)), LocationService(context), PlacesService(context, LocationService(context)),
        )
        vm.onMapClick(LIMA)
        vm.onMapClick(LatLng(-12.1211, -77.0297))
        // Only the second tap's answer can have arrived here, because the first is still blocked
        // on the latch.
        idleUntil("Miraflores") { vm.state.value.city == "Miraflores" }
        limaAnswers.countDown()
        // Waits until the view model scope has no child jobs left, so Lima's late lookup has ended
        // and has had its chance to write the city.
        idleUntil("Lima's lookup to end") { vm.viewModelScope.coroutineContext.job.children.none() }
        assertEquals("Miraflores", vm.state.value.city)
    }

    companion object {
        val LIMA = LatLng(-12.0464, -77.0428)
        /**
         * Shared by the class and counted down once. After the second test releases it, any later
         * await returns at once.
         */
        val limaAnswers = CountDownLatch(1)
    }
}
