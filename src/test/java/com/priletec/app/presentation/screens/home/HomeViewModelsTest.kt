package com.priletec.app.presentation.screens.home

import android.graphics.Bitmap
import android.net.Uri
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

/** The create-post rule the screens' tests don't reach: in direct mode a paid post needs a price tier. */
class HomeViewModelsTest : AppTest() {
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
        idleUntil("config", 5_000) { vm.state.value.isDirect }
        vm.setPhoto(photo)
        vm.onDescriptionChange("Concierto en el parque")
        vm.publish()
        assertEquals("Elige cuánto costará ver la publicación", vm.state.value.error)

        vm.setPriceTier(2)
        vm.publish()
        idleUntil("published", 5_000) { vm.state.value.published || vm.state.value.error != null }
        assertEquals(null, vm.state.value.error)
        val post = runBlocking { naviApi.getNearbyPosts(-13.5319, -71.9675).data!!.single() }
        assertEquals("navinews_tier_2", post.iapProductId)
    }
}
