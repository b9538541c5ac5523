package com.priletec.app.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@Singleton
class PlacesService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val locationService: LocationService,
) {
    private var placesClient: PlacesClient? = null

    // Hasta este instante se usa OpenStreetMap en lugar de Google Places
    @Volatile
    private var placesUnavailableUntil = 0L
    
    // Geocoder inicializado bajo demanda
    private val geocoder by lazy {
        // Geocoder results are requested with a Spanish (Peru) locale.
        Geocoder(context, Locale("es", "PE"))
    }

    init {
        // Inicializa Google Places con la API key leída del manifest
        initializePlaces()
    }

    private fun initializePlaces() {
        try {
            // Places initialisation is process-wide and done only once, but a client is created on
            // every call.
            if (!Places.isInitialized()) {
                val apiKey = getApiKeyFromManifest()
                if (apiKey.isBlank()) {
                    Log.e(TAG, "❌ No se encontró la API key en el manifest (com.google.android.geo.API_KEY)")
                }
                Places.initializeWithNewPlacesApiEnabled(context, apiKey)
            }
            placesClient = Places.createClient(context)
            Log.d(TAG, "✅ PlacesClient inicializado correctamente")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error inicializando Places: ${e.message}", e)
        }
    }

    private fun getApiKeyFromManifest(): String {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            // Any failure reading the manifest, including missing metadata, yields an empty key.
            appInfo.metaData.getString("com.google.android.geo.API_KEY") ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // BÚSQUEDA DE LUGARES — autocompletado
    // ──────────────────────────────────────────────────────────────────────

    suspend fun searchPlaces(query: String): List<PlaceResult> {
        // Queries shorter than 3 characters, such as "ab", return an empty list without any
        // network call.
        if (query.length < 3) return emptyList()

        // Búsqueda en OpenStreetMap mientras dura el cooldown de Google Places.
        if (System.currentTimeMillis() < placesUnavailableUntil) {
            // During the cooldown this path skips degradeToFallback, so searches made while Google
            // is off never push the deadline further out.
            return searchWithFallback(query)
        }

        // The field is copied once so that the null check and the request use the same client.
        val clientActual = placesClient
        if (clientActual == null) {
            Log.w(TAG, "searchPlaces: placesClient es null, reintentando inicialización")
            // The retry only helps later calls. This call still falls back and starts the
            // cooldown, so Google is not tried again for 10 minutes even if this retry succeeds.
            initializePlaces() // reintento automático
            return degradeToFallback(query, "placesClient no inicializado")
        }

        return try {
            val centro = centroDeSesgo()
            val resultados = requestPredictions(clientActual, query, centro)
            Log.d(TAG, "searchPlaces('$query') -> ${resultados.size} resultados (Google)")
            resultados
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val motivo = if (e is ApiException) {
                "código ${e.statusCode}: ${e.message}"
            } else {
                e.message ?: e.toString()
            }
            degradeToFallback(query, motivo)
        }
    }

    /**
     * Origen del sesgo de búsqueda: última ubicación conocida, o el centro
     * por defecto si no está disponible.
     */
    private suspend fun centroDeSesgo(): LatLng {
        // Any failure to read the location is treated like "no location" and uses the default
        // centre.
        val last = try {
            locationService.getLastKnownLocation()
        } catch (e: Exception) {
            null
        }
        return last?.let { LatLng(it.latitude, it.longitude) } ?: CENTRO_POR_DEFECTO
    }

    /**
     * The bias box is 2 × SESGO_GRADOS = 0.9 degrees on each side. Around the default centre it
     * runs from (-5.6445, -81.0828) to (-4.7445, -80.1828).
     */
    private suspend fun requestPredictions(
        client: PlacesClient,
        query: String,
        centro: LatLng,
    ): List<PlaceResult> = suspendCancellableCoroutine { cont ->
        val bounds = RectangularBounds.newInstance(
            LatLng(centro.latitude - SESGO_GRADOS, centro.longitude - SESGO_GRADOS),
            LatLng(centro.latitude + SESGO_GRADOS, centro.longitude + SESGO_GRADOS),
        )
        val request = FindAutocompletePredictionsRequest.builder()
            .setQuery(query)
            .setCountries("PE")
            .setOrigin(centro)        // distancias relativas al usuario
            .setLocationBias(bounds)  // resultados cercanos primero, sin excluir otros
            .build()

        client.findAutocompletePredictions(request)
            .addOnSuccessListener { response ->
                val resultados = response.autocompletePredictions.map { prediction ->
                    PlaceResult(
                        placeId = prediction.placeId,
                        name = prediction.getPrimaryText(null).toString(),
                        address = prediction.getSecondaryText(null).toString(),
                    )
                }
                // The coroutine resumes exactly once, either here or in the failure listener. The
                // failure is rethrown so that searchPlaces can pick the fallback reason.
                cont.resume(resultados)
            }
            .addOnFailureListener { exception ->
                // El llamador decide degradar a fallback.
                cont.resumeWithException(exception)
            }
    }

    /**
     * Google Places no respondió. Activa el cooldown de 10 minutos y desvía
     * la búsqueda a OpenStreetMap.
     */
    private suspend fun degradeToFallback(query: String, motivo: String): List<PlaceResult> {
        // The deadline is 600,000 ms from now. A failure at time t sends every search to
        // OpenStreetMap until t + 600000.
        placesUnavailableUntil = System.currentTimeMillis() + PLACES_COOLDOWN_MS
        Log.w(TAG, "Google Places no disponible ($motivo). Usando OpenStreetMap por los próximos 10 minutos.")
        return searchWithFallback(query)
    }

    private suspend fun searchWithFallback(query: String): List<PlaceResult> {
        val resultados = nominatim.search(query, centroDeSesgo())
        // Recuerda el nombre corto para reutilizarlo al resolver el
        // place_id en getPlaceDetails.
        synchronized(osmNames) {
            // The short name is keyed by place_id so that osmPlaceDetails can return it later. A
            // repeated id keeps the most recent name.
            resultados.forEach { osmNames[it.placeId] = it.name }
        }
        return resultados
    }

    suspend fun getPlaceDetails(placeId: String): PlaceDetails? {
        // place_id de OpenStreetMap: es autosuficiente, no necesita Google.
        if (placeId.startsWith("osm:")) return osmPlaceDetails(placeId)

        val placeFields = listOf(
            Place.Field.DISPLAY_NAME,
            Place.Field.FORMATTED_ADDRESS,
            Place.Field.LOCATION
        )
        val request = FetchPlaceRequest.builder(placeId, placeFields).build()
        // Callers get null in every failure case: no client, a place without coordinates, or a
        // failed request.
        return suspendCancellableCoroutine<PlaceDetails?> { cont ->
            val client = placesClient
            if (client == null) {
                cont.resume(null)
                return@suspendCancellableCoroutine
            }
            client.fetchPlace(request)
                .addOnSuccessListener { response ->
                    val place = response.place
                    val latLng = place.location
                    if (latLng != null) {
                        cont.resume(
                            PlaceDetails(
                                name = place.displayName ?: "",
                                address = place.formattedAddress ?: "",
                                latLng = latLng
                            )
                        )
                    } else {
                        cont.resume(null)
                    }
                }
                .addOnFailureListener { e ->
                    // Registra el detalle técnico del error en Logcat.
                    if (e is ApiException) {
                        Log.e(TAG, "❌ getPlaceDetails falló. Código: ${e.statusCode} - ${e.message}", e)
                    } else {
                        Log.e(TAG, "❌ getPlaceDetails falló: ${e.message}", e)
                    }
                    cont.resume(null)
                }
        }
    }

    /**
     * Resuelve un place_id de OpenStreetMap (formato "osm:<lat>,<lng>"): decodifica
     * las coordenadas del propio id y recupera el nombre corto recordado de la
     * búsqueda.
     */
    private suspend fun osmPlaceDetails(placeId: String): PlaceDetails? {
        // For example, "osm:-5.19,-80.63" gives lat -5.19 and lng -80.63. Any parts after the
        // second are ignored, and a missing or unparseable part returns null.
        val partes = placeId.removePrefix("osm:").split(",")
        val lat = partes.getOrNull(0)?.toDoubleOrNull()
        val lng = partes.getOrNull(1)?.toDoubleOrNull()
        if (lat == null || lng == null) {
            Log.w(TAG, "getPlaceDetails: id de OSM con formato inesperado: $placeId")
            return null
        }
        val latLng = LatLng(lat, lng)
        // The map lives only in memory. An id not returned by a search in this instance gets the
        // generic name.
        val nombre = synchronized(osmNames) { osmNames[placeId] } ?: "Ubicación seleccionada"
        val address = getAddressFromLocation(latLng)
        return PlaceDetails(name = nombre, address = address, latLng = latLng)
    }

    suspend fun getAddressFromLocation(latLng: LatLng): String {
        // Geocoder.getFromLocation blocks, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val addresses = geocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    1
                )
                // A null or empty result falls back to coordinates with 4 decimals, such as "Lat:
                // -5.1945, Lng: -80.6328". String.format uses the default locale, so the decimal
                // separator may differ.
                if (!addresses.isNullOrEmpty()) {
                    buildAddressString(addresses[0])
                } else {
                    "Lat: ${String.format("%.4f", latLng.latitude)}, " +
                            "Lng: ${String.format("%.4f", latLng.longitude)}"
                }
            } catch (e: Exception) {
                "Lat: ${String.format("%.4f", latLng.latitude)}, " +
                        "Lng: ${String.format("%.4f", latLng.longitude)}"
            }
        }
    }

    /**
     * Devuelve solo la ciudad (locality) a partir de unas coordenadas.
     */
    suspend fun getCityFromLocation(latLng: LatLng): String? {
        return withContext(Dispatchers.IO) {
            try {
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                val address = addresses?.firstOrNull()
                // Falls back from locality to subAdminArea to adminArea. Returns null when none is
                // present or the lookup throws.
                address?.locality ?: address?.subAdminArea ?: address?.adminArea
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * For example, street "Av. Grau", number "123" and locality "Piura" give "Av. Grau 123,
     * Piura". The number is joined to the street rather than listed as its own part.
     */
    private fun buildAddressString(address: Address): String {
        val parts = mutableListOf<String>()
        address.thoroughfare?.let { parts.add(it) }          // nombre de calle
        address.subThoroughfare?.let {                        // número de calle
            if (parts.isNotEmpty()) {
                parts[0] = "${parts[0]} $it"
            } else {
                parts.add(it)
            }
        }
        address.locality?.let { parts.add(it) }              // ciudad
        // The raw address line is used only when street, number and locality are all absent.
        if (parts.isEmpty()) {
            address.getAddressLine(0)?.let { parts.add(it) }
        }
        return parts.joinToString(", ").ifEmpty { "Ubicación seleccionada" }
    }

    companion object {
        private const val TAG = "PlacesService"

        // Cooldown de degradación: tras cualquier fallo de Google Places se
        // buscan direcciones en OpenStreetMap durante 10 minutos.
        private const val PLACES_COOLDOWN_MS = 10L * 60L * 1000L

        // Semiancho en grados (~50 km) del recuadro de sesgo alrededor del
        // centro. No excluye resultados fuera del recuadro; solo favorece
        // los cercanos.
        private const val SESGO_GRADOS = 0.45

        // Centro de Piura — último recurso si no hay ninguna ubicación
        // disponible.
        private val CENTRO_POR_DEFECTO = LatLng(-5.1945, -80.6328)
    }

    // ──────────────────────────────────────────────────────────────────────
    // DEGRADACIÓN: búsqueda de direcciones con OpenStreetMap (Nominatim)
    // ──────────────────────────────────────────────────────────────────────

    private val nominatim by lazy { NominatimService() }

    // Los NOMBRES de los lugares de OSM se recuerdan para poder devolver un
    // nombre corto y limpio al resolver el place_id.
    private val osmNames = mutableMapOf<String, String>()
}
