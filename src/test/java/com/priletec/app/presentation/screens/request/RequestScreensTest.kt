package com.priletec.app.presentation.screens.request

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.provider.MediaStore
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.priletec.app.MainActivity
import com.priletec.app.data.remote.dto.request.AcceptRequestRequest
import com.priletec.app.data.remote.dto.request.CreateRequestRequest
import com.priletec.app.data.remote.dto.request.DeliverContentRequest
import com.priletec.app.data.remote.dto.request.MediaItemRequest
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertTrue
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.isRoot
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.AppTest
import com.priletec.app.data.remote.api.RequestApi
import com.priletec.app.data.remote.api.UpdateLocationRequest
import com.priletec.app.data.remote.api.UserApi
import com.priletec.app.data.remote.dto.auth.AuthResponseDto
import com.priletec.app.domain.model.TrustMode
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Requests (issue 9) on MainActivity against the backend replacement: Ana asks for photos of a place, Beto answers.
 * The other side's steps go straight to the backend.
 */
@Config(qualifiers = "w411dp-h891dp") // a phone: on Robolectric's default 320x470 the form below the map has no height
class RequestScreensTest : AppTest() {
    private val plaza = LatLng(-12.0464, -77.0301)

    @Before
    fun device() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        moveTo(plaza)
    }

    private fun moveTo(p: LatLng) = locateAt(p.latitude, p.longitude)

    private fun waitFor(text: String, substring: Boolean = false, ms: Long = 15_000) = waitForText(text, substring, ms)

    private fun click(text: String) {
        waitFor(text)
        compose.onNode(hasText(text) and hasClickAction()).apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Lets [ms] of the main looper's time go by (the app's debounces wait on it). */
    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Picks [text] in the open picker dialog's list (the last scrollable list on screen). */
    private fun pick(text: String) = try {
        // Let the dialog's first frames pass on the test clock (waiting for idle here can stall under Robolectric).
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(1000)
        compose.mainClock.autoAdvance = true
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text))
        compose.onNode(hasText(text) and hasClickAction()).performClick()
    } catch (e: Throwable) {
        throw AssertionError("no '$text' to pick:\n" + compose.onAllNodes(isRoot()).printToString(maxDepth = 60), e)
    }

    private fun requests(user: AuthResponseDto) = api(RequestApi::class.java, user.accessToken)

    /** Ana's request at the plaza, created straight on the backend. */
    private fun asks(user: AuthResponseDto, nears: Int = 0): String = runBlocking {
        requests(user).createRequest(
            CreateRequestRequest(plaza.latitude, plaza.longitude, "Plaza de Armas", description = "Foto de la catedral", rewardNears = nears)
        ).data!!.id
    }

    private fun delivers(user: AuthResponseDto, id: String) = runBlocking {
        requests(user).deliverContent(id, DeliverContentRequest(listOf(MediaItemRequest("PHOTO", "${backend.baseUrl}/f/a.jpg", "${backend.baseUrl}/f/a.jpg")), plaza.latitude, plaza.longitude))
    }

    /** Opens the request's detail as [user], as a notification does (MainActivity's navigateTo/requestId extras). */
    private fun openDetail(user: AuthResponseDto, id: String): ActivityScenario<MainActivity> {
        signIn(user)
        val scenario = launch(Intent(context, MainActivity::class.java).putExtra("navigateTo", "request_detail").putExtra("requestId", id))
        waitFor("Detalle de la request")
        return scenario
    }

    private fun status(user: AuthResponseDto, id: String) = runBlocking { requests(user).getRequestById(id).data!!.status }

    /** Launches the app as [user] and opens the Request tab. */
    private fun openRequests(user: AuthResponseDto): ActivityScenario<MainActivity> {
        signIn(user)
        val scenario = launch()
        compose.waitUntil(15_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Request")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Request").performClick()
        waitFor("Crear Request")
        // MainActivity asks once for background location; not this test's concern.
        if (compose.onAllNodes(hasText("Ahora no")).fetchSemanticsNodes().isNotEmpty()) click("Ahora no")
        return scenario
    }

    @Test
    fun withEnoughNearsTheRequestIsPlacedBySearchConfiguredSeesItsCoverageAndIsPublished() {
        val beto = register("Beto")
        runBlocking { api(UserApi::class.java, beto.accessToken).updateLocation(UpdateLocationRequest(-12.0465, -77.0302)) }
        val ana = register("Ana")
        backend.backend.users[ana.user.id]!!.nears = 100
        moveTo(LatLng(-12.0707, -77.0337)) // Ana is 3 km away: the pin goes to the plaza by the place search
        openRequests(ana)
        waitFor("Lat: -12.0707", substring = true)
        compose.onNode(hasSetTextAction() and hasText("Buscar un lugar...")).performTextInput("Plaza de Armas")
        pass(400) // the search waits 300 ms for typing to stop
        click("Plaza de Armas de Lima")
        waitFor("Lat: -12.0464", substring = true)
        pass(500) // the coverage query waits 400 ms for the pin to settle
        waitFor("aceptarla ahora", substring = true) // the picked place's coverage: Beto is there

        click("Duración")
        pick("2 h")
        click("Alcance")
        pick("300 m")
        pass(500) // the coverage query waits 400 ms for the pin and radius to settle
        waitFor("aceptarla ahora", substring = true) // Beto, and those of other tests at the plaza
        click("Valor")
        pick("40 Nears")
        click("Confianza: Todos")
        click("Confianza")
        compose.onNode(hasSetTextAction() and hasText("Describe tu request...")).performTextInput("Foto de la fachada de la catedral")
        click("Publicar")
        waitFor("¡Request Publicada!")

        val created = runBlocking { requests(ana).getMyCreatedRequests().data!!.content.single() }
        assertEquals(120, created.maxDurationMinutes)
        assertEquals(300, created.radiusMeters)
        assertEquals(40, created.rewardNears)
        assertEquals(TrustMode.TRUST.name, created.trustMode)
        assertEquals(plaza.latitude, created.latitude, 1e-6)
        assertEquals(60, backend.backend.users[ana.user.id]!!.withdrawable)
    }

    /** The address lookup takes its time, as a device's Geocoder does over the network. */
    @Implements(Geocoder::class)
    class SlowGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = emptyList<Address>().also { Thread.sleep(300) }
    }

    @Test
    @Config(shadows = [SlowGeocoder::class])
    fun aTapOnTheMapMovesThePinAndTheCoverageFollowsIt() {
        val beto = register("Beto")
        runBlocking { api(UserApi::class.java, beto.accessToken).updateLocation(UpdateLocationRequest(-12.0465, -77.0302)) }
        val scenario = openRequests(register("Ana")) // Ana is at the plaza, with Beto
        waitFor("Lat: -12.0464", substring = true)
        // A tap on the map moves the pin to a museum with nobody around (the map can't be tapped under Robolectric).
        val create = viewModel<RequestViewModel>(scenario)
        scenario.onActivity { create.onLocationSelected(LatLng(-12.0721, -77.0705)) }
        waitFor("Lat: -12.0721", substring = true)
        pass(500) // the coverage query waits 400 ms for the pin to settle
        waitFor("Nadie cerca en este momento")
    }

    @Test
    fun anEmptyDescriptionOrTooFewNearsKeepTheRequestUnpublished() {
        openRequests(register("Ana"))
        waitFor("Lat: ", substring = true)
        click("Publicar")
        waitFor("La descripción debe tener al menos 10 caracteres")
        compose.onNode(hasSetTextAction() and hasText("Describe tu request...")).performTextInput("Foto de la fachada de la catedral")
        click("Publicar")
        waitFor("Saldo insuficiente. Necesitas 25 Nears")
    }

    @Test
    fun inDirectModeAnUnpaidCheckoutKeepsTheRequestWaitingAndPublicarChargesItAgain() {
        backend.setPaymentsMode("DIRECT")
        val ana = register("Ana")
        val scenario = openRequests(ana)
        waitFor("Lat: ", substring = true)
        click("Valor")
        pick("S/ 20.00")
        waitFor("Recibe S/ ", substring = true)
        compose.onNode(hasSetTextAction() and hasText("Describe tu request...")).performTextInput("Foto de la fachada de la catedral")
        click("Publicar")

        // No saved cards: the web checkout opens in a Custom Tab.
        fun checkoutOpened(): String {
            var checkout: Intent? = null
            compose.waitUntil(15_000) {
                scenario.onActivity { a -> checkout = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW } }
                checkout != null
            }
            return checkout!!.dataString!!
        }
        val first = checkoutOpened()
        assertTrue(first.startsWith("${backend.baseUrl}/checkout/"))
        val id = runBlocking { requests(ana).getMyCreatedRequests().data!!.content.single().id }
        // The tab comes back by the deep link near://payment/<result>.
        scenario.onActivity {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse("near://payment/failure")))
        }
        waitFor("El pago fue cancelado o rechazado. Puedes intentarlo de nuevo.")
        assertEquals("PENDING_PAYMENT", status(ana, id))

        // Publicar again charges the same request: its checkout opens again and no second request is made.
        click("Publicar")
        assertEquals(first, checkoutOpened())
        assertEquals(listOf(id), runBlocking { requests(ana).getMyCreatedRequests().data!!.content.map { it.id } })
    }

    @Test
    fun inDirectModeClosingThePublishedDialogKeepsTheSavedCards() {
        backend.setPaymentsMode("DIRECT")
        val ana = register("Ana")
        backend.backend.users[ana.user.id]!!.cards += mapOf("id" to "c1", "lastFourDigits" to "4242", "brand" to "visa")
        val scenario = openRequests(ana)
        val create = viewModel<RequestViewModel>(scenario)
        idleUntil("the saved card") { create.state.value.createState.savedCards.isNotEmpty() }
        // The user closes a paid request's success dialog (the stand-in's payments stay unpaid: no UI path shows it).
        scenario.onActivity { create.dismissSuccessDialog() }
        assertEquals(listOf("4242"), create.state.value.createState.savedCards.map { it.lastFourDigits })
    }

    @Test
    fun aNearbyUserFindsTheRequestAcceptsItTakesAPhotoAndDeliversIt() {
        asks(register("Ana"))
        val scenario = openRequests(register("Beto"))
        click("Buscar")
        waitFor("Foto de la catedral")
        click("Foto de la catedral")
        waitFor("Detalle de la request")
        click("Aceptar request")
        click("Aceptar")
        waitFor("Capturar fotos")
        click("Capturar fotos")
        click("Tomar foto")
        scenario.onActivity { activity ->
            val camera = shadowOf(activity).nextStartedActivityForResult
            val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(context.cacheDir, output.lastPathSegment!!).writeBytes(JPEG)
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        }
        moveTo(plaza) // a fresh fix at the spot
        click("Enviar 1 foto")
        waitFor("¡Contenido enviado!", ms = 30_000)
    }

    @Test
    fun aRequestPickedOnTheMapShowsTheWalkingRouteToIt() {
        val id = asks(register("Ana"))
        moveTo(LatLng(-12.0475, -77.0312)) // Beto is a block and a half away
        val scenario = openRequests(register("Beto"))
        click("Buscar")
        waitFor("Foto de la catedral")
        // A marker tap picks the request (the map's markers can't be tapped under Robolectric).
        val search = viewModel<RequestViewModel>(scenario)
        scenario.onActivity { search.selectRequestOnMap(search.state.value.searchState.nearbyRequests.first { it.id == id }) }
        idleUntil("the route") { !search.state.value.searchState.isRouteLoading }
        compose.onNode(hasText("Ruta aproximada")).assertDoesNotExist()
        val route = search.state.value.searchState.routePoints
        assertTrue("a computed route, not the straight line: $route", route.size > 2)
        assertEquals(plaza.latitude, route.last().latitude, 1e-5)
        assertEquals(plaza.longitude, route.last().longitude, 1e-5)
    }

    /** Ana's request for 50 Nears, accepted and delivered by Beto; returns (ana, beto, id). */
    private fun delivered(): Triple<AuthResponseDto, AuthResponseDto, String> {
        val ana = register("Ana")
        val beto = register("Beto")
        backend.backend.users[ana.user.id]!!.nears = 100
        val id = asks(ana, nears = 50)
        runBlocking { requests(beto).acceptRequest(id, AcceptRequestRequest(plaza.latitude, plaza.longitude)) }
        delivers(beto, id)
        return Triple(ana, beto, id)
    }

    @Test
    fun theRequesterRejectsTheDeliveryWithAReason() {
        val (ana, _, id) = delivered()
        openDetail(ana, id)
        click("Rechazar entrega")
        click("La foto está borrosa")
        waitFor("Rechazaste la entrega.")
        assertEquals("ACCEPTED", status(ana, id))
    }

    @Test
    fun theRequesterConfirmsTheDeliveryAndTheNearsMove() {
        val (ana, beto, id) = delivered()
        openDetail(ana, id)
        click("Confirmar entrega")
        click("Confirmar")
        waitFor("Estado: Completada")
        assertEquals(50, backend.backend.users[ana.user.id]!!.nears)
        assertTrue(backend.backend.users[beto.user.id]!!.nears in 1..50)
    }

    @Test
    fun theRequesterCancelsAPendingRequestAndTheResponderAbortsAnAcceptedOne() {
        val ana = register("Ana")
        val pending = asks(ana)
        val first = openDetail(ana, pending)
        click("Cancelar request")
        click("Sí, cancelar")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Detalle de la request")).fetchSemanticsNodes().isEmpty() }
        assertEquals("CANCELLED", status(ana, pending))

        // Carla's request, accepted by Beto: Ana (the app's previous session) has no part in it.
        val carla = register("Carla")
        val beto = register("Beto")
        backend.backend.users[carla.user.id]!!.nears = 100
        val accepted = asks(carla, nears = 50)
        runBlocking { requests(beto).acceptRequest(accepted, AcceptRequestRequest(plaza.latitude, plaza.longitude)) }
        first.close()
        openDetail(beto, accepted)
        click("Abandonar request")
        waitFor("Estado: Cancelada")
        assertEquals("CANCELLED", status(beto, accepted))
        assertEquals(0, backend.backend.users[carla.user.id]!!.frozen) // Carla's Nears are released
    }

    private companion object {
        /** A small JPEG: what the camera leaves in the capture step's file. */
        val JPEG: ByteArray
            get() = ByteArrayOutputStream().also {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }.toByteArray()
    }
}
