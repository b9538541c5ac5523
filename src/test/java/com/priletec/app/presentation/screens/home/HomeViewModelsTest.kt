package com.priletec.app.presentation.screens.home

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import com.priletec.app.AppTest
import com.priletec.app.data.remote.api.NaviApi
import com.priletec.app.data.remote.api.PaymentApi
import com.priletec.app.data.repository.NaviRepositoryImpl
import com.priletec.app.presentation.screens.home.navinews.CreateNaviPostViewModel
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.LocationService
import com.priletec.app.util.PaymentsConfigStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The create-post rule the screens' tests don't reach: in direct mode a paid post needs a price tier. */
class HomeViewModelsTest : AppTest() {
    private fun until(what: String, cond: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun inDirectModeAPaidPostNeedsATierWhichGivesItsPlayProduct() {
        backend.setPaymentsMode("DIRECT")
        try {
            val ana = storedSession("Ana Prueba")
            shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            shadowOf(context.getSystemService(LocationManager::class.java)).run {
                setProviderEnabled(LocationManager.GPS_PROVIDER, true)
                simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = -13.5319; longitude = -71.9675
                    time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
            }
            val photo = Uri.fromFile(File(context.cacheDir, "navi.png").apply {
                outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            })
            val naviApi = api(NaviApi::class.java, ana.accessToken)
            val vm = CreateNaviPostViewModel(
                NaviRepositoryImpl(naviApi), CloudinaryService(context), LocationService(context),
                PaymentsConfigStore { api(PaymentApi::class.java, ana.accessToken) },
            )
            until("config") { vm.state.value.isDirect }
            vm.setPhoto(photo)
            vm.onDescriptionChange("Concierto en el parque")
            vm.publish()
            assertEquals("Elige cuánto costará ver la publicación", vm.state.value.error)

            vm.setPriceTier(2)
            vm.publish()
            until("published") { vm.state.value.published || vm.state.value.error != null }
            assertEquals(null, vm.state.value.error)
            val post = runBlocking { naviApi.getNearbyPosts(-13.5319, -71.9675).data!!.single() }
            assertEquals("navinews_tier_2", post.iapProductId)
        } finally {
            backend.setPaymentsMode("WALLET")
        }
    }
}
