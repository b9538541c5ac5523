/*
 * Runs Home's NaviNews and A/B Trust flows through MainActivity under Robolectric. Location is
 * granted, and a Geocoder shadow names whatever city the companion's city holds. Each test first
 * places the device with standAt in a city of its own. It then either publishes through the UI or
 * seeds posts and questions on the backend API, and checks what the screens show. The helpers
 * dismiss the background-location prompt, answer the camera intent with a real file, step the
 * Compose clock until the preview loads, and wait out snackbars that hide the bottom buttons.
 */
package com.priletec.app.presentation.screens.home

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.priletec.app.AppTest
import com.priletec.app.MainActivity
import com.priletec.app.data.remote.api.ABTrustApi
import com.priletec.app.data.remote.api.NaviApi
import com.priletec.app.data.remote.dto.abtrust.CreateABQuestionRequest
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.data.remote.dto.navinews.CreateNaviPostRequest
import com.priletec.app.presentation.screens.home.abtrust.ABTrustViewModel
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper

/** Home's NaviNews and A/B Trust jobs, as users do them in the app against the backend replacement. */
@Config(shadows = [HomeScreensTest.CityGeocoder::class])
class HomeScreensTest : AppTest() {
    /** The geocoder's answer for any point: [city]. */
    @Implements(Geocoder::class)
    class CityGeocoder {
        /**
         * Ignores the coordinates and maxResults and returns a single Address whose locality is
         * the current companion city, so changing city changes every later lookup.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale("es", "PE")).apply { locality = city })
    }

    @Before
    fun deviceWithLocationAndCamera() {
        // The camera permission is granted here, while each test sets its location through
        // standAt.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
    }

    /** The device's location fix, in a city of its own so the tests don't see each other's posts and questions. */
    private fun standAt(lat: Double, lng: Double, cityName: String) {
        // The city is set before the fix, so any geocoding that the fix triggers already returns
        // it.
        city = cityName
        locateAt(lat, lng)
    }

    /** Waits for a snackbar's message, then for it to go (while shown it covers the screen's bottom buttons). */
    private fun waitForSnackbar(message: String) {
        waitForText(message)
        // Waiting until the message is gone keeps later clicks from landing on a covered button.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(message).fetchSemanticsNodes().isEmpty() }
    }

    /** Opens the app; with location granted it first asks for background location: "Ahora no". */
    private fun open(): ActivityScenario<MainActivity> = launch().also {
        waitForText("Ahora no")
        compose.onNodeWithText("Ahora no").performClick()
    }

    private fun tab(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()

    /** Answers the camera app's intent with a picture written where the app asked. */
    private fun takePhoto(scenario: ActivityScenario<MainActivity>) {
        compose.onNodeWithText("Tomar foto").performClick()
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val capture = shadowOf(activity).nextStartedActivityForResult.intent
            @Suppress("DEPRECATION") val uri = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            activity.contentResolver.openOutputStream(uri)!!.use {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        }
        // The preview loads off the UI thread; step frames and the main looper until it has (waitForIdle alone spins).
        compose.mainClock.autoAdvance = false
        // Thirty rounds of one frame, one main-looper idle and a 50 ms sleep give the background
        // load about a second and a half of real time.
        repeat(30) { compose.mainClock.advanceTimeByFrame(); ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        // Auto-advance is turned back on because later waits rely on the clock moving by itself.
        compose.mainClock.autoAdvance = true
    }

    /** Waits for the create screen to close, then for the new post on Home's list (the list keeps its scroll on new items). */
    private fun backHome(description: String) {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Nueva publicación").fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(10_000) {
            // performScrollToNode throws while no item has the text yet, so runCatching turns each
            // failure into a retry until the new post is in the list.
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(description)) }.isSuccess
        }
    }

    /** A paid post at the default price. */
    private fun publishPaidPost(scenario: ActivityScenario<MainActivity>, description: String) {
        // Gratis is never clicked here, so the post keeps the form's default price.
        compose.onNodeWithText("Publicar").performClick()
        waitForText("Nueva publicación")
        takePhoto(scenario)
        compose.onNodeWithText("Descripción").performTextInput(description)
        compose.onNodeWithText("Publicar").performScrollTo().performClick()
        backHome(description)
    }

    @Test
    fun anAuthorPublishesAFreeAndAPaidPostAndDeletesOne() {
        standAt(-16.3989, -71.5350, "Arequipa")
        storedSession("Ana Prueba")
        val scenario = open()
        tab("NaviNews")
        compose.onNodeWithText("Publicar").performClick()
        waitForText("Nueva publicación")
        takePhoto(scenario)
        compose.onNodeWithText("Publicar").performScrollTo().performClick()
        // Publishing with a photo but no description is refused with this snackbar.
        waitForSnackbar("Escribe una descripción")
        compose.onNodeWithText("Descripción").performTextInput("Choque en la avenida")
        // Gratis makes this first post free, while the second one, made through publishPaidPost,
        // shows the default price of 5 Nears.
        compose.onNodeWithText("Gratis").performClick()
        compose.onNodeWithText("Publicar").performScrollTo().performClick()
        backHome("Choque en la avenida")
        publishPaidPost(scenario, "Atardecer en el malecón")
        waitForText("5 Nears")

        // Tapping her own post gives the author a delete option.
        compose.onNodeWithText("Choque en la avenida").performClick()
        waitForText("Eliminar publicación")
        compose.onNodeWithText("Eliminar publicación").performClick()
        waitForText("Publicación eliminada")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Choque en la avenida").fetchSemanticsNodes().isEmpty() }
    }

    /** [author]'s photo post at this point, straight on the backend (free unless it has a price or a tier); its id. */
    private fun publishes(author: AuthResponseDto, lat: Double, lng: Double, description: String, price: Int? = null, tier: Int? = null) =
        runBlocking {
            // The free flag is true only when neither price nor tier is given; otherwise the post
            // is PER_VIEW. For price = 30 that gives free false, PER_VIEW, price 30 and no tier.
            // For tier = 2 it gives free false, PER_VIEW, no price and tier 2.
            api(NaviApi::class.java, author.accessToken).createPost(CreateNaviPostRequest(
                lat, lng, null, description, "PHOTO", "${backend.baseUrl}/foto.png", null, null,
                price == null && tier == null, if (price == null && tier == null) null else "PER_VIEW", price, tier,
            )).data!!.id
        }

    @Test
    fun aNeighbourOpensTheFreePostUnlocksThePaidOneWithNearsReportsItAndTheStoreAnswersUnpaid() {
        standAt(-12.1211, -77.0297, "Miraflores")
        val ana = register("Ana Prueba")
        publishes(ana, -12.1211, -77.0297, "Choque en la avenida")
        publishes(ana, -12.1211, -77.0297, "Atardecer en la playa", price = 30)
        publishes(ana, -12.1211, -77.0297, "Concierto en el parque", tier = 2)
        // Beto's id is kept for the balance top-up below.
        val beto = storedSession("Beto Prueba")
        open()
        tab("NaviNews")
        // Waiting for the tier post's description is taken as the feed having loaded.
        waitForText("Concierto en el parque")

        compose.onNodeWithText("Choque en la avenida").performClick()
        waitForText("Reportar publicación")
        // The free post's detail offers a report option but no unlock button.
        compose.onNodeWithText("Desbloquear", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Cerrar").performClick()

        compose.onNodeWithText("Atardecer en la playa").performClick()
        waitForText("Desbloquear por 30 Nears")
        compose.onNodeWithText("Desbloquear por 30 Nears").performClick()
        // Beto starts without enough Nears, and after 30 are added on the backend under its lock,
        // the same button unlocks the post.
        waitForText("Saldo insuficiente. Necesitas 30 Nears")
        synchronized(backend.backend) { backend.backend.users.getValue(beto.user.id).nears += 30 }
        compose.onNodeWithText("Desbloquear por 30 Nears").performClick()
        waitForText("Publicación desbloqueada")
        compose.onNodeWithText("Reportar publicación").performClick()
        compose.onNodeWithText("Reportar").performClick()
        waitForText("Reporte enviado. Gracias.")

        compose.onNodeWithText("Concierto en el parque").performClick()
        // The tier post is priced in soles, and its unlock goes to a Google Play purchase, which
        // answers that Google Play is unavailable.
        waitForText("Desbloquear por S/ 2.90")
        compose.onNodeWithText("Desbloquear por S/ 2.90").performClick()
        waitForText("Google Play no está disponible")
    }

    @Test
    fun anAuthorPublishesAQuestionForTheCityOfThePointPickedBySearchAndClosesIt() {
        standAt(-12.0464, -77.0428, "Lima")
        storedSession("Ana Prueba")
        open()
        tab("A/B Trust")
        compose.onNodeWithText("Preguntar").performClick()
        // The form starts on the device's city, Lima, as the geocoder reports it.
        waitForText("Ciudad: Lima")
        city = "Miraflores" // the geocoder's answer from here on, for the picked point and for Ana's list
        compose.onNodeWithText("Buscar un lugar...").performTextInput("Kennedy")
        // Searching Kennedy lists a matching place, and picking it moves the question's point and
        // its city to Miraflores.
        waitForText("Parque Kennedy, Avenida José Larco", substring = true)
        compose.onNode(hasText("Parque Kennedy") and hasClickAction()).performClick()
        waitForText("Ciudad: Miraflores")
        compose.onNodeWithText("Publicar pregunta").performScrollTo().performClick()
        // An empty question is refused, and the snackbar is waited out before the fields are
        // filled.
        waitForSnackbar("Escribe la pregunta")
        compose.onNodeWithText("Pregunta").performTextInput("¿Ceviche o lomo saltado?")
        compose.onNodeWithText("Opción A").performTextInput("Ceviche")
        compose.onNodeWithText("Opción B").performTextInput("Lomo saltado")
        compose.onNodeWithText("Publicar pregunta").performScrollTo().performClick()
        // The form has closed once its publish button is gone, and the new question then shows
        // with no votes.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Publicar pregunta").fetchSemanticsNodes().isEmpty() }
        waitForText("¿Ceviche o lomo saltado?")
        waitForText("0 votos")
        compose.onNodeWithText("Eliminar pregunta").performScrollTo().performClick()
        waitForText("Pregunta cerrada")
        // Closing the question removes it from the list.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("¿Ceviche o lomo saltado?").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aNeighbourInTheSameCityVotesAndSeesTheCounts() {
        standAt(-8.1116, -79.0288, "Trujillo")
        val ana = register("Ana Prueba")
        // Ana's question is created directly on the API with Trujillo as its city, the same city
        // Beto is placed in.
        runBlocking {
            api(ABTrustApi::class.java, ana.accessToken)
                .createQuestion(CreateABQuestionRequest(-8.1116, -79.0288, "Trujillo", "¿Playa o campiña?", "Playa", "Campiña"))
        }
        storedSession("Beto Prueba")
        val scenario = open()
        tab("A/B Trust")
        waitForText("¿Playa o campiña?")
        // Entering the tab loads the city's questions again: a load that ends after the vote would show the old copy.
        val trust = viewModel<ABTrustViewModel>(scenario)
        idleUntil("the city's questions") { !trust.state.value.isLoading }
        compose.onNodeWithText("Playa").performClick()
        // Beto's single vote gives Playa 100% with a count of 1, marked as his, Campiña 0% and a
        // total of 1.
        waitForText("Playa: 100% (1) · tu voto")
        waitForText("Campiña: 0% (0)")
        waitForText("1 votos")
    }

    @Test
    fun theResultsDialogAnnouncesOnlyThePostsThatEnded() {
        standAt(-6.7714, -79.8409, "Chiclayo")
        val ana = storedSession("Ana Prueba")
        publishes(ana, -6.7714, -79.8409, "Luna llena")
        // Setting expires one millisecond in the past ends only Feria del libro, while Luna llena
        // stays current.
        backend.backend.posts[publishes(ana, -6.7714, -79.8409, "Feria del libro")]!!.expires = System.currentTimeMillis() - 1
        open()
        waitForText("Tu publicación terminó")
        // Both checks look only at nodes inside the dialog, since the posts may also appear on the
        // screen behind it.
        compose.onNode(hasText("Feria del libro") and hasAnyAncestor(isDialog())).assertExists()
        compose.onNode(hasText("Luna llena") and hasAnyAncestor(isDialog())).assertDoesNotExist()
    }

    companion object {
        /**
         * Shared mutable state read by CityGeocoder. It is not reset between tests, so each test
         * sets it through standAt before the device is located.
         */
        @JvmStatic var city = "Lima"
    }
}
