/*
 * Shows nearby requests as photo pins on a Google Map above a scrolling list, with the same map
 * reopened in a fullscreen dialog on demand. `SearchRequestContent` reads everything from
 * `SearchRequestState` and reports user actions only through its callbacks, so selection, route
 * and expansion changes all come back as a new state. It owns a camera per map and one bitmap
 * cache of requester photos. It passes both to `SearchMapContent`, which is composed once inline
 * and once inside the dialog. `frameRoute` fits the camera to the route whenever its points
 * change, and `SearchMapFab` draws the round buttons floating over each map.
 */
package com.priletec.app.presentation.screens.request

import android.graphics.drawable.BitmapDrawable
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PatternItem
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.rememberMarkerState
import com.priletec.app.domain.model.NearbyRequest
import com.priletec.app.presentation.components.NearsIcon
import com.priletec.app.util.soles
import kotlinx.coroutines.launch

/**
 * Only camera positions and the photo cache live here; the dialog opens and closes solely through
 * `state.isMapExpanded`, so the caller must flip it when `onToggleMapExpanded` fires.
 */
@Composable
fun SearchRequestContent(
    state: SearchRequestState,
    hasLocationPermission: Boolean,
    onRequestClick: (NearbyRequest) -> Unit,
    onMarkerSelect: (NearbyRequest) -> Unit,
    onClearSelection: () -> Unit,
    onToggleMapExpanded: () -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Cámara guardada en el estado para que sobreviva a la rotación de pantalla.
    val defaultLocation = LatLng(-5.194, -80.632) // Piura, Perú
    // The initializer runs only when no saved value exists, so a location that arrives later does
    // not move the camera. For example, if `currentLocation` is null on the first frame, the map
    // starts at the default point at zoom 14 and stays there until a route is framed or the
    // location button is pressed.
    val cameraPositionState = rememberSaveable(saver = CameraPositionState.Saver) {
        CameraPositionState().apply {
            position = CameraPosition.fromLatLngZoom(
                state.currentLocation ?: defaultLocation,
                14f
            )
        }
    }

    // Encuadrar la ruta en el mapa cada vez que cambian sus puntos.
    LaunchedEffect(state.routePoints) {
        // With fewer than two points `frameRoute` returns at once, so clearing the route leaves
        // the camera wherever it was.
        frameRoute(cameraPositionState, state.routePoints)
    }

    // Se pre-carga la foto del requester de cada pin y se convierte a
    // ImageBitmap para renderizarla dentro del marker.
    val context = LocalContext.current
    // Keyed by request id and held in a snapshot state map, so each stored photo recomposes the
    // pins. It uses `remember`, not `rememberSaveable`, so the cache is rebuilt after a
    // configuration change.
    val markerBitmaps = remember { mutableStateMapOf<String, ImageBitmap>() }
    // The effect restarts whenever the request list changes, cancelling the previous pass. Photos
    // load one after another, so pins switch from reward badges to photos one by one.
    LaunchedEffect(state.nearbyRequests) {
        state.nearbyRequests.forEach { r ->
            val url = r.requesterPhotoUrl
            // Requests without a photo URL never get an entry and keep the round reward pin.
            if (url.isNullOrBlank()) return@forEach
            // Ids already cached are not fetched again when the list is refreshed, and nothing in
            // this screen ever removes an entry.
            if (markerBitmaps.containsKey(r.id)) return@forEach
            try {
                // allowHardware(false) + size(96): bitmap software pequeño para asImageBitmap().
                val loader = Coil.imageLoader(context)
                val req = ImageRequest.Builder(context)
                    .data(url)
                    .allowHardware(false)
                    .size(96)
                    .build()
                // `execute` suspends until the request finishes; if it yields no drawable, `bmp`
                // ends up null and no entry is stored.
                val result = loader.execute(req)
                val drawable = result.drawable
                // A `BitmapDrawable` hands over its bitmap directly; any other drawable is
                // rasterized with `toBitmap` at its intrinsic size.
                val bmp = (drawable as? BitmapDrawable)?.bitmap
                    ?: drawable?.toBitmap()
                if (bmp != null) {
                    // This write is what makes `img` non-null in `SearchMapContent`, which changes
                    // that marker's keys and redraws it as a photo.
                    markerBitmaps[r.id] = bmp.asImageBitmap()
                }
            } catch (_: Exception) {
                // Si falla la carga, se sigue con el siguiente request.
            }
        }
    }

    // The map box height is 52% of this value in dp; for example, an 800 dp tall screen gives a
    // 416 dp map.
    val screenHeight = LocalConfiguration.current.screenHeightDp

    Column(modifier = modifier.fillMaxSize()) {
        // Título
        Text(
            text = "Requests Cercanas",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        // Both words take an "s" for any count other than one: 1 gives "1 request disponible",
        // while 0 or 3 give "requests disponibles".
        Text(
            text = "${state.nearbyRequests.size} request${if (state.nearbyRequests.size != 1) "s" else ""} disponible${if (state.nearbyRequests.size != 1) "s" else ""}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 16.dp)
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Mapa (altura fija proporcional a la pantalla)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((screenHeight * 0.52f).dp)
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(16.dp))
        ) {
            // The inline map uses `isFullscreen = false`, so its first button shows the expand
            // icon.
            SearchMapContent(
                cameraPositionState = cameraPositionState,
                state = state,
                hasLocationPermission = hasLocationPermission,
                markerBitmaps = markerBitmaps,
                onMarkerSelect = onMarkerSelect,
                onRequestClick = onRequestClick,
                onClearSelection = onClearSelection,
                onToggleMapExpanded = onToggleMapExpanded,
                isFullscreen = false
            )

            // Loader sobre el mapa
            if (state.isLoading) {
                // Declared after the map inside the same `Box`, so the 70% opaque surface and
                // spinner draw on top of it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.7f)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Lista
        if (state.nearbyRequests.isEmpty() && !state.isLoading) {
            // The empty message appears only once loading has finished; an empty list while
            // loading shows the `LazyColumn` with just its bottom spacer.
            Box(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "No hay requests cercanas en este momento",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            LazyColumn {
                // No item key is given, so rows are identified by position.
                items(state.nearbyRequests) { request ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onRequestClick(request) }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = request.descriptionPreview?.takeIf { it.isNotBlank() } ?: "Request",
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // A price in soles takes precedence. Only when `rewardPen` is null
                                // does the row show the Nears icon and count, e.g. a null
                                // `rewardPen` with `rewardNears` 50 shows the icon and "50 Nears".
                                val pen = request.rewardPen
                                if (pen == null) {
                                    NearsIcon(size = 13.dp)
                                    Spacer(modifier = Modifier.width(3.dp))
                                }
                                Text(
                                    text = if (pen != null) pen.soles() else "${request.rewardNears} Nears",
                                    color = MaterialTheme.colorScheme.tertiary,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }
                // Trailing spacer so the last row does not sit flush against the bottom edge.
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }

    // Diálogo fullscreen del mapa.
    if (state.isMapExpanded) {
        // `usePlatformDefaultWidth = false` lets the dialog content span the full screen width;
        // dismissing it goes through the same toggle as the buttons.
        Dialog(
            onDismissRequest = onToggleMapExpanded,
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // Back presses inside the dialog route to the same toggle, so the caller decides
            // whether `isMapExpanded` actually changes.
            BackHandler(onBack = onToggleMapExpanded)
            // A separate camera from the inline map, so moving the fullscreen map leaves the
            // inline view untouched. It is created when the dialog content first composes,
            // starting at the current or default location at zoom 14.
            val fsCamera = rememberSaveable(saver = CameraPositionState.Saver) {
                CameraPositionState().apply {
                    position = CameraPosition.fromLatLngZoom(
                        state.currentLocation ?: defaultLocation,
                        14f
                    )
                }
            }
            // Runs as soon as the dialog composes, so an existing route is framed right after
            // opening, not just when it changes.
            LaunchedEffect(state.routePoints) {
                frameRoute(fsCamera, state.routePoints)
            }
            Box(modifier = Modifier.fillMaxSize()) {
                // Shares `markerBitmaps` with the inline map, so photos already loaded appear here
                // without another fetch.
                SearchMapContent(
                    cameraPositionState = fsCamera,
                    state = state,
                    hasLocationPermission = hasLocationPermission,
                    markerBitmaps = markerBitmaps,
                    onMarkerSelect = onMarkerSelect,
                    onRequestClick = onRequestClick,
                    onClearSelection = onClearSelection,
                    onToggleMapExpanded = onToggleMapExpanded,
                    isFullscreen = true
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Encuadra la cámara sobre todos los puntos de la ruta (si hay al menos dos).
// ---------------------------------------------------------------------------
private suspend fun frameRoute(camera: CameraPositionState, points: List<LatLng>) {
    // Fewer than two points give no span to fit, and the route is not drawn in that case either.
    if (points.size < 2) return
    // Any exception from building the bounds or animating is swallowed, leaving the camera where
    // it was.
    try {
        val bounds = LatLngBounds.builder().apply {
            points.forEach { include(it) }
        }.build()
        // Padding de 130 px alrededor de la ruta.
        camera.animate(CameraUpdateFactory.newLatLngBounds(bounds, 130))
    } catch (_: Exception) {
        // Si la proyección falla, se deja la cámara como está.
    }
}

// ---------------------------------------------------------------------------
// Contenido del mapa (reutilizable en modo normal y en el diálogo fullscreen).
// ---------------------------------------------------------------------------
@Composable
private fun SearchMapContent(
    cameraPositionState: CameraPositionState,
    state: SearchRequestState,
    hasLocationPermission: Boolean,
    markerBitmaps: Map<String, ImageBitmap>,
    onMarkerSelect: (NearbyRequest) -> Unit,
    onRequestClick: (NearbyRequest) -> Unit,
    onClearSelection: () -> Unit,
    onToggleMapExpanded: () -> Unit,
    isFullscreen: Boolean,
) {
    // Scope tied to this map's composition, used only to run the location button's camera
    // animation.
    val scope = rememberCoroutineScope()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The blue location dot follows the permission flag. The built-in location button and zoom
        // controls are turned off because the floating buttons below take their place.
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraPositionState,
            properties = MapProperties(isMyLocationEnabled = hasLocationPermission),
            uiSettings = MapUiSettings(
                myLocationButtonEnabled = false,
                zoomControlsEnabled = false
            )
        ) {
            // Ruta en celeste; si es línea recta, se dibuja punteada.
            if (state.routePoints.size >= 2) {
                // The route is drawn only with two or more points. A `routeIsStraightLine` route
                // uses dashes of 28 px and gaps of 14 px; otherwise the line is solid.
                Polyline(
                    points = state.routePoints,
                    color = Color(0xFF03AAFD),
                    width = 12f,
                    pattern = if (state.routeIsStraightLine)
                        listOf<PatternItem>(Dash(28f), Gap(14f)) else null,
                    zIndex = 1f,
                )
            }

            // Un pin por request: con la foto del requester si ya está cargada.
            state.nearbyRequests.forEach { req ->
                val pinState = rememberMarkerState(
                    key = req.id,
                    position = LatLng(req.latitude, req.longitude)
                )
                // Null until the photo load for this id has stored a bitmap, and also for requests
                // with no photo URL.
                val img = markerBitmaps[req.id]
                // The composable content is drawn into a static marker image that is redrawn only
                // when these keys change, so a photo arriving or a reward change refreshes the
                // pin. The `(0.5, 1)` anchor puts the bottom centre on the coordinate, and
                // returning `true` from `onClick` consumes the tap so the map's default marker
                // handling does not run.
                MarkerComposable(
                    keys = arrayOf(req.id, img != null, req.rewardNears),
                    state = pinState,
                    anchor = Offset(0.5f, 1f),
                    onClick = { onMarkerSelect(req); true }
                ) {
                    // Photo pin is a 48 dp circle, cropped to fill, with a shadow and a teal
                    // border.
                    if (img != null) {
                        // Fotito compacta CON borde celeste-teal y sombrita.
                        Image(
                            bitmap = img,
                            contentDescription = "Request",
                            modifier = Modifier
                                .size(48.dp)
                                .shadow(elevation = 5.dp, shape = CircleShape)
                                .clip(CircleShape)
                                .border(3.dp, Color(0xFF26C6DA), CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // Sin foto: pin redondo con la recompensa en Nears.
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(Color(0xFF26C6DA)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The fallback pin shows only the Nears number, even for requests that
                            // carry a `rewardPen` price.
                            Text(
                                text = "${req.rewardNears}",
                                color = Color.White,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }
        }

        // --- Botones flotantes sobre el mapa ---
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The same toggle serves both maps; only the icon and description depend on
            // `isFullscreen`.
            SearchMapFab(
                icon = if (isFullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                contentDescription = if (isFullscreen) "Reducir mapa" else "Pantalla completa",
                onClick = onToggleMapExpanded
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Tapping does nothing while `currentLocation` is null. Otherwise the camera animates
            // to it at zoom 15, one step closer than the initial zoom of 14.
            SearchMapFab(
                icon = Icons.Filled.MyLocation,
                contentDescription = "Mi ubicación",
                onClick = {
                    state.currentLocation?.let { loc ->
                        scope.launch {
                            cameraPositionState.animate(CameraUpdateFactory.newLatLngZoom(loc, 15f))
                        }
                    }
                }
            )
        }

        // Tarjeta del request seleccionado (al tocar un pin).
        val selected = state.selectedRequest
        // The card reads the shared `selectedRequest`, so it shows on whichever map is visible,
        // and on both at once while the dialog is open.
        if (selected != null) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(12.dp),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 6.dp
            ) {
                Row(
                    modifier = Modifier.padding(start = 12.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = selected.descriptionPreview?.takeIf { it.isNotBlank() } ?: "Request",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            val selPen = selected.rewardPen
                            if (selPen == null) {
                                NearsIcon(size = 13.dp)
                                Spacer(modifier = Modifier.width(3.dp))
                            }
                            Text(
                                text = if (selPen != null) selPen.soles() else "${selected.rewardNears} Nears",
                                color = MaterialTheme.colorScheme.tertiary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            // Loading takes priority: "Calculando ruta..." shows while the route
                            // loads, and the approximate-route label appears only after loading
                            // ends for a straight-line route.
                            if (state.isRouteLoading) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(12.dp),
                                    strokeWidth = 1.5.dp
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    text = "Calculando ruta...",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            } else if (state.routeIsStraightLine) {
                                Text(
                                    text = "Ruta aproximada",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                    // "Ver" fires the same callback as tapping a row in the list.
                    TextButton(onClick = { onRequestClick(selected) }) {
                        Text(text = "Ver")
                    }
                    // Closing only asks the caller to clear the selection; the card disappears
                    // once `selectedRequest` becomes null.
                    IconButton(
                        onClick = onClearSelection,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Cerrar"
                        )
                    }
                }
            }
        }
    }
}

/**
 * Round 44 dp floating button used for both the expand and location controls over the map.
 */
@Composable
private fun SearchMapFab(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit
) {
    // The surface colour is applied both as a clipped background and as the container colour, so
    // the circle stays filled whichever one the button draws.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surface),
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = MaterialTheme.colorScheme.tertiary
        )
    }
}
