/*
 * Runs PlacesService under Robolectric with the Places library's static createClient shadowed.
 * Every PlacesClient it builds is then a dynamic proxy that accepts only autocomplete calls,
 * counts them in one shared counter and hands back a Task that never finishes, so Google never
 * answers. The single test starts a search and cancels it while it waits on that Task. It then
 * starts a second search and waits for the counter to reach two, which shows the second search was
 * sent to Google again.
 */
package com.priletec.app.util

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** PlacesService's choice between Google Places and its OpenStreetMap fallback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [PlacesServiceTest.SlowGooglePlaces::class])
class PlacesServiceTest {
    /** A Google Places client that counts its autocomplete requests and answers none of them. */
    @Implements(Places::class)
    class SlowGooglePlaces {
        companion object {
            /**
             * The counter lives in the companion, so it is static state shared by every proxy and
             * kept between tests; the test resets it to 0 before starting.
             */
            val asked = AtomicInteger()

            @JvmStatic @Implementation
            fun createClient(context: Context): PlacesClient = Proxy.newProxyInstance(
                PlacesClient::class.java.classLoader, arrayOf(PlacesClient::class.java)
            ) { _, method, _ ->
                check(method.name == "findAutocompletePredictions") { "unexpected ${method.name}" }
                asked.incrementAndGet()
                // The source is never given a result, so the returned Task stays pending forever.
                TaskCompletionSource<Any>().task
            } as PlacesClient
        }
    }

    @Test
    fun aSearchDroppedForTheNextKeystrokeDoesNotSendLaterSearchesToTheFallback() = runBlocking {
        val context: Context = ApplicationProvider.getApplicationContext()
        val places = PlacesService(context, LocationService(context))
        SlowGooglePlaces.asked.set(0)
        // Bounds both polling loops: if a count never arrives, the test fails with a timeout
        // instead of hanging.
        withTimeout(10_000) {
            // UNDISPATCHED runs searchPlaces on this thread up to its first suspension, so the
            // first search starts before the polling loop below.
            val first = launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { places.searchPlaces("Parq") }
            // Waits until Google has really been asked, so the cancellation hits a search that is
            // still in flight.
            while (SlowGooglePlaces.asked.get() < 1) delay(10)
            // Cancels and waits for the first search to end, as when a search is dropped for the
            // next keystroke.
            first.cancelAndJoin()
            val next = launch(Dispatchers.IO) { places.searchPlaces("Parque") }
            while (SlowGooglePlaces.asked.get() < 2) delay(10) // Google is asked again: no cooldown started
            // The second search also waits forever; without this, the child would keep withTimeout
            // from returning until it timed out.
            next.cancelAndJoin()
        }
    }
}
