/*
 * Queries a Nominatim search endpoint over OkHttp and turns each JSON hit into a PlaceResult whose
 * id carries the coordinates; any failure yields an empty list.
 */
package com.priletec.app.util

import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * Búsqueda de lugares en OpenStreetMap (Nominatim), usada por [PlacesService] cuando Google
 * Places no responde. La URL base sale de la propiedad near.places.url.
 */
class NominatimService {

    /**
     * Both connect and read give up after 10 seconds; the resulting exception ends in the empty
     * list.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Busca [query] favoreciendo los lugares cercanos a [centro]. Cada resultado lleva el id
     * "osm:<lat>,<lng>", que PlacesService resuelve sin red.
     */
    suspend fun search(query: String, centro: LatLng): List<PlaceResult> = withContext(Dispatchers.IO) {
        val base = System.getProperty("near.places.url", BASE_URL).trimEnd('/')
        // The viewbox is lon,lat,lon,lat spanning SESGO_GRADOS each way: a centre at -12.12,
        // -77.03 gives -77.48,-11.67,-76.58,-12.57, and Locale.US keeps the decimal point from
        // becoming a comma.
        val url = "$base/search".toHttpUrl().newBuilder()
            .addQueryParameter("q", query)
            .addQueryParameter("format", "json")
            .addQueryParameter("limit", LIMIT.toString())
            .addQueryParameter(
                "viewbox",
                String.format(
                    Locale.US, "%f,%f,%f,%f",
                    centro.longitude - SESGO_GRADOS, centro.latitude + SESGO_GRADOS,
                    centro.longitude + SESGO_GRADOS, centro.latitude - SESGO_GRADOS
                )
            )
            .build()
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "NearApp")
            .header("Accept-Language", "es")
            .build()
        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext emptyList()
                // A missing body reads as an empty array, giving no results.
                val items = JSONArray(response.body?.string() ?: "[]")
                (0 until items.length()).map { i ->
                    val item = items.getJSONObject(i)
                    // getString throws when lat or lon is absent, so one bad hit empties the whole
                    // result through the catch.
                    val lat = item.getString("lat")
                    val lon = item.getString("lon")
                    val address = item.optString("display_name")
                    // With no name, the address up to its first comma is used: "Parque Kennedy,
                    // Miraflores" gives "Parque Kennedy".
                    PlaceResult(
                        placeId = "osm:$lat,$lon",
                        name = item.optString("name").ifBlank { address.substringBefore(",") },
                        address = address
                    )
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        private const val BASE_URL = "https://nominatim.openstreetmap.org"
        private const val LIMIT = 8
        private const val SESGO_GRADOS = 0.45
    }
}
