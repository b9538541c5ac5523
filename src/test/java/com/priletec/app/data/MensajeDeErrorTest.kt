/*
 * Points the app's WalletApi Retrofit at a MockWebServer and checks the message
 * WalletRepositoryImpl.getWallet returns for error bodies, bare HTTP codes and an unreachable
 * server.
 */
package com.priletec.app.data

import android.app.Application
import com.google.gson.Gson
import com.priletec.app.data.repository.WalletRepositoryImpl
import com.priletec.app.di.NetworkModule
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The error text a repository hands the screens when the backend fails (util/ApiError.kt). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MensajeDeErrorTest {
    private val server = MockWebServer()
    private lateinit var repository: WalletRepositoryImpl

    @Before
    fun setUp() {
        server.start()
        // The property is set before provideRetrofit builds the client, so that its base URL is
        // the mock server; tearDown clears it again.
        System.setProperty("near.api.url", server.url("/api/v1/").toString())
        val retrofit = NetworkModule.provideRetrofit(OkHttpClient(), Gson())
        repository = WalletRepositoryImpl(NetworkModule.provideWalletApi(retrofit))
    }

    @After
    fun tearDown() {
        System.clearProperty("near.api.url")
        server.shutdown()
    }

    /**
     * Each call enqueues one response that getWallet consumes, and returns the message of the
     * resulting Resource.
     */
    private fun errorFor(code: Int, body: String? = null): String? {
        val response = MockResponse().setResponseCode(code)
        server.enqueue(if (body == null) response else response.setBody(body))
        return runBlocking { repository.getWallet() }.message
    }

    @Test
    fun readsMessageThenErrorThenDetailFromTheErrorBody() {
        assertEquals("Saldo insuficiente", errorFor(400, """{"message":"Saldo insuficiente","error":"x"}"""))
        // An empty message falls through to error.
        assertEquals("Billetera bloqueada", errorFor(409, """{"message":"","error":"Billetera bloqueada"}"""))
        // With neither message nor error present, detail is read.
        assertEquals("Token vencido", errorFor(401, """{"detail":"Token vencido"}"""))
    }

    @Test
    fun withoutABodyTheHttpCodeDecides() {
        assertEquals("No tienes permiso para hacer eso", errorFor(403))
        assertEquals("No se encontró", errorFor(404))
        assertEquals("El servidor tuvo un problema. Inténtalo de nuevo.", errorFor(503))
        // A code without its own text, such as 418, gets the generic message.
        assertEquals("Error de conexión", errorFor(418))
    }

    @Test
    fun aServerThatCannotBeReachedMeansNoConnection() {
        // Shutting the server down first makes the request fail to connect.
        server.shutdown()
        assertEquals("Sin conexión. Revisa tu internet.", runBlocking { repository.getWallet() }.message)
    }
}
