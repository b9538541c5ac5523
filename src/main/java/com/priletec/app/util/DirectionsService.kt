/*
 * Fetches a walking route between two coordinates as a list of points, on the IO dispatcher. Each
 * call reads the API key from manifest metadata, builds the URL from a base that a system property
 * can override, runs a blocking OkHttp call and decodes the first route's overview polyline. An
 * HTTP error, a non-OK status, a too-short path and any thrown exception all give the same null.
 */
package com.priletec.app.util

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Rutas a pie entre dos puntos, del servicio de rutas (Directions API, JSON) con la API key del
 * manifest. La URL base sale de la propiedad near.directions.url. Ante cualquier fallo no hay
 * ruta (null) y quien llama traza una línea recta.
 */
@Singleton
class DirectionsService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    suspend fun getWalkingRoute(origin: LatLng, destination: LatLng): List<LatLng>? = withContext(Dispatchers.IO) {
        try {
            val apiKey = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("com.google.android.geo.API_KEY") ?: ""
            val base = System.getProperty("near.directions.url", BASE_URL).trimEnd('/')
            val url = "$base/maps/api/directions/json".toHttpUrl().newBuilder()
                .addQueryParameter("origin", "${origin.latitude},${origin.longitude}")
                .addQueryParameter("destination", "${destination.latitude},${destination.longitude}")
                .addQueryParameter("mode", "walking")
                .addQueryParameter("key", apiKey)
                .build()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = JSONObject(response.body?.string() ?: "{}")
                // The body is parsed before the check: a missing body becomes an empty object
                // whose status is empty, and a non-JSON body throws into the catch.
                if (!response.isSuccessful || body.optString("status") != "OK") return@use null
                val points = body.getJSONArray("routes").getJSONObject(0)
                    .getJSONObject("overview_polyline").getString("points")
                // A decoded path of 0 or 1 points yields null, like a failure.
                PolyUtil.decode(points).takeIf { it.size >= 2 }
            }
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val BASE_URL = "https://maps.googleapis.com"
    }
}
