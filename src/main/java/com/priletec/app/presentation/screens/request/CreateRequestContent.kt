/*
 * Renders the request-creation screen from an immutable CreateRequestState and reports every user
 * action through the callbacks it receives, so it holds no request data of its own beyond UI
 * helpers. It keeps local state that survives recomposition: the form scroll position, a
 * downloaded profile bitmap, an animated radius value and one camera position state shared by both
 * map layouts. state.isMapExpanded chooses between two layouts. One is a full-screen map with
 * search and controls. The other is a normal view with a fixed header (title, trust mode, search,
 * 200 dp mini map) above a scrolling form. AvisoDeCobertura turns the two coverage counts into a
 * headline and an optional detail line placed under the configuration buttons.
 */
package com.priletec.app.presentation.screens.request

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.rememberCameraPositionState
import com.priletec.app.presentation.components.NearButton
import com.priletec.app.presentation.components.NearsIcon
import com.priletec.app.presentation.screens.request.components.PlaceSearchBar
import com.priletec.app.presentation.screens.request.components.RequestConfigSection
import com.priletec.app.presentation.screens.request.components.RequestMapMarker
import com.priletec.app.presentation.screens.request.components.TrustModeSelector
import com.priletec.app.presentation.screens.request.components.WalletBalanceChip
import kotlinx.coroutines.launch

// Colores del círculo del radio en el mapa (relleno y borde).
val COLOR_RADIO_RELLENO = Color(0x1F000000)
/**
 * Both constants are used by the Circle in the expanded map and by the one in the mini map, so the
 * radius area looks the same in both layouts.
 */
val COLOR_RADIO_BORDE = Color(0x8C1A1A1A)

// Pantalla para crear una solicitud: formulario con mini-mapa, o el mapa a pantalla completa.
@Composable
fun CreateRequestContent(
    state: CreateRequestState,
    walletBalance: Int,
    isDirect: Boolean,
    rewardResponderPen: Double,
    onLocationSelected: (LatLng) -> Unit,
    onDescriptionChange: (String) -> Unit,
    onSearchQueryChange: (String) -> Unit,
    onPlaceSelected: (String) -> Unit,
    onDismissSearchResults: () -> Unit,
    onDurationClick: () -> Unit,
    onRadiusClick: () -> Unit,
    onNearsClick: () -> Unit,
    onTrustModeToggle: () -> Unit,
    onTrustModeChange: (TrustModeOption) -> Unit,
    onToggleMapExpanded: () -> Unit,
    onCenterOnMyLocation: () -> Unit,
    onPublish: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Scroll del formulario.
    val scrollDelFormulario = rememberScrollState()
    // Tras publicar con éxito, subimos el contenido del formulario.
    LaunchedEffect(state.isSuccess) {
        // The effect restarts whenever isSuccess changes, but it scrolls only when the value turns
        // true; a change back to false does nothing.
        if (state.isSuccess) scrollDelFormulario.animateScrollTo(0)
    }
    val defaultLocation = LatLng(-5.194, -80.632) // Piura, Perú
    // Read here because Coil needs an Android Context both to get its shared image loader and to
    // build the request below.
    val context = androidx.compose.ui.platform.LocalContext.current
    // Foto de perfil del usuario, descargada una vez por URL (Coil) para el marcador.
    val userPhotoBitmap = remember { mutableStateOf<androidx.compose.ui.graphics.ImageBitmap?>(null) }
    // Keyed on the URL, so the download runs on first composition and runs again only when the URL
    // string changes.
    LaunchedEffect(state.currentUserPhotoUrl) {
        val url = state.currentUserPhotoUrl
        // Skips null or blank URLs and any case where a bitmap is already held, so a later URL
        // change does not replace a photo that was already loaded.
        if (!url.isNullOrBlank() && userPhotoBitmap.value == null) {
            try {
                val loader = coil.Coil.imageLoader(context)
                val request = coil.request.ImageRequest.Builder(context)
                    .data(url)
                    .allowHardware(false) // necesitamos Bitmap por software
                    .size(96)
                    .build()
                // execute is a suspend call running in this effect's coroutine, so leaving the
                // composition cancels the request along with the effect.
                val result = loader.execute(request)
                try {
                    // A failed load can give a null drawable; then bmp is null and userPhotoBitmap
                    // stays null, so the marker is drawn without a photo. A BitmapDrawable's
                    // bitmap is reused directly, and other drawables are rendered into a new
                    // bitmap by toBitmap.
                    val drawable = result.drawable
                    val bmp = (drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
                        ?: drawable?.toBitmap()
                    // Writing the state value recomposes both marker bubbles, since each reads
                    // userPhotoBitmap.value.
                    bmp?.let { userPhotoBitmap.value = it.asImageBitmap() }
                } catch (e: Exception) { /* sin foto */ }
            } catch (e: Exception) { /* sin red / error: sin foto */ }
        }
    }

    // Radio animado: se reinicia en 0 y crece hasta el radio elegido cada vez que cambian
    // la ubicación o el radio.
    val radioAnimado = remember { Animatable(0f) }
    // Keyed on both values: changing either one cancels a running animation and starts this block
    // again from the top.
    LaunchedEffect(state.selectedLocation, state.radiusMeters) {
        // Snapping to 0 first makes every change grow from the centre. Example: with radiusMeters
        // 500, picking a new point resets the circle to 0 m and it grows to 500 m over 700 ms;
        // changing the radius to 800 then restarts from 0 up to 800.
        radioAnimado.snapTo(0f)
        state.selectedLocation?.let {
            // With no location, the value stays at 0, and no circle is drawn anyway because both
            // map contents require selectedLocation.
            radioAnimado.animateTo(state.radiusMeters.toFloat(), tween(700, easing = FastOutSlowInEasing))
        }
    }

    // The initializer runs only when the state is first created, so it uses the location present
    // at that moment at zoom 15; later moves come from the effect below. The same instance is
    // given to whichever GoogleMap is composed, so switching layouts keeps the camera where it
    // was.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(
            state.selectedLocation ?: defaultLocation,
            15f
        )
    }

    // Elegir un lugar vuela la cámara hasta ese punto (ambas vistas: normal y re-mapa).
    LaunchedEffect(state.selectedLocation) {
        // Also runs on first composition, so an existing location animates from the initial zoom
        // 15 to zoom 16; a null location leaves the camera where it is.
        state.selectedLocation?.let {
            cameraPositionState.animate(CameraUpdateFactory.newLatLngZoom(it, 16f))
        }
    }

    // Ajustes de gestos del mapa (memorizado para no recrearlos en cada recomposición)
    val mapUiSettings = remember {
        // Wrapped in remember so the same settings object is passed on every recomposition;
        // nothing in this composable writes a new value into it.
        androidx.compose.runtime.mutableStateOf(
            com.google.maps.android.compose.MapUiSettings(
                myLocationButtonEnabled = false,  // el botón propio flota encima
                rotationGesturesEnabled = true,
                scrollGesturesEnabled = true,     // arrastrar/deslizar el mapa
                tiltGesturesEnabled = true,
                zoomControlsEnabled = false,      // sin + / − (el zoom es por gesto)
                zoomGesturesEnabled = true        // pellizcar y doble-tap para zoom
            )
        )
    }

    // Default MapProperties, also remembered, so both map layouts receive the same instance.
    val mapProperties = remember { androidx.compose.runtime.mutableStateOf(com.google.maps.android.compose.MapProperties()) }

    // Botón atrás (Android): con el re-mapa expandido, solo minimiza el mapa en vez de
    // salir de la pantalla.
    androidx.activity.compose.BackHandler(enabled = state.isMapExpanded) {
        // Calls the same callback as the minimize buttons. While isMapExpanded is false the
        // handler is disabled, and back navigation is left to whatever handles it outside this
        // screen.
        onToggleMapExpanded()
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // RE-MAPA: el mapa ocupa toda la pantalla, con el buscador arriba y los
    // controles abajo a la derecha.
    // ═══════════════════════════════════════════════════════════════════════════
    if (state.isMapExpanded) {
        // This root uses a fresh Modifier, so the caller's modifier argument only reaches the
        // normal view's root column.
        Box(modifier = Modifier.fillMaxSize()) {

            // ── El mapa a pantalla completa ──
            GoogleMap(
                modifier = Modifier.fillMaxSize(),
                cameraPositionState = cameraPositionState,
                properties = mapProperties.value,
                uiSettings = mapUiSettings.value,
                onMapClick = { latLng -> onLocationSelected(latLng) }
            ) {
                // Circle and Marker are drawn only when a location exists. The radius reads
                // radioAnimado.value, so each animation frame recomposes this map content.
                state.selectedLocation?.let { loc ->
                    // Área del radio; el valor se anima desde 0 (ver radioAnimado).
                    Circle(
                        center = loc,
                        radius = radioAnimado.value.toDouble(),
                        fillColor = COLOR_RADIO_RELLENO,
                        strokeColor = COLOR_RADIO_BORDE,
                        strokeWidth = 3f
                    )
                    // ifEmpty covers only an empty string; an address made only of spaces is used
                    // as the title unchanged.
                    Marker(
                        state = com.google.maps.android.compose.MarkerState(position = loc),
                        title = state.locationAddress.ifEmpty { "Ubicación seleccionada" }
                    )
                }
            }

            // ── Marcador burbuja, fijo en la esquina inferior izquierda.
            state.selectedLocation?.let {
                // The bubble is an ordinary composable laid over the map, not a map marker, so it
                // stays in the corner while the map pans or zooms.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(12.dp)
                ) {
                    // pen is passed only for direct requests and is null otherwise. timeText is
                    // built from the minutes, for example maxDurationMinutes 30 gives "30 min",
                    // and a blank description is replaced by the placeholder text.
                    RequestMapMarker(
                        userPhotoBitmap = userPhotoBitmap.value,
                        description = state.description.ifBlank { "Tu descripción aparecerá aquí…" },
                        nears = state.rewardNears,
                        pen = if (isDirect) rewardResponderPen else null,
                        timeText = "${state.maxDurationMinutes} min"
                    )
                }
            }

            // ── Cabecera arriba: minimizar · buscador ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopStart)
                    .padding(start = 8.dp, top = 12.dp, end = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Collapses the map through onToggleMapExpanded; clip followed by background gives
                // a circular surface behind the icon so it stays readable over map tiles.
                IconButton(
                    onClick = onToggleMapExpanded,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surface),
                    colors = IconButtonDefaults.iconButtonColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
                }
                Spacer(Modifier.size(8.dp))
                // weight(1f) gives the search bar the row's remaining width after the 44 dp button
                // and 8 dp spacer. It receives the same search state and callbacks as the search
                // bar in the normal view, so a query typed in one layout appears in the other.
                PlaceSearchBar(
                    query = state.searchQuery,
                    onQueryChange = onSearchQueryChange,
                    results = state.searchResults,
                    showResults = state.showSearchResults,
                    isSearching = state.isSearching,
                    onPlaceSelected = onPlaceSelected,
                    onDismiss = onDismissSearchResults,
                    modifier = Modifier.weight(1f)
                )
            }

            // ── Controles del mapa abajo a la derecha: reducir · mi ubicación ────
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(12.dp)
            ) {
                // Reducir el mapa
                IconButton(
                    onClick = onToggleMapExpanded,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surface),
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                ) { Icon(Icons.Default.KeyboardArrowDown, contentDescription = null) }

                Spacer(modifier = Modifier.height(8.dp))

                // Recentering is left entirely to the callback; here the camera only moves when
                // selectedLocation changes.
                IconButton(
                    onClick = onCenterOnMyLocation,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surface),
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                ) { Icon(Icons.Default.LocationOn, contentDescription = null) }
            }

        }
    } else {
        // ═══════════════════════════════════════════════════════════════════════
        // VISTA NORMAL — cabecera con mini-mapa + formulario con scroll
        // ═══════════════════════════════════════════════════════════════════════
        Column(modifier = modifier.fillMaxSize()) {

            // ── Cabecera: título, confianza/saldo, buscador y mapa ──
            Column(modifier = Modifier.fillMaxWidth()) {

                // Title, trust row, search bar and mini map sit in a column that does not scroll,
                // so they stay fixed while the form below scrolls.
                Text(
                    text = "Crear Request",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(
                        horizontal = 16.dp,
                        vertical = 8.dp
                    )
                )

        // ── Modo de confianza + saldo ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Selector de modo de confianza
            TrustModeSelector(
                trustMode = state.trustMode,
                showDropdown = state.showTrustModeDropdown,
                onToggle = onTrustModeToggle,
                onTrustModeChange = onTrustModeChange
            )

            // Saldo del usuario, solo cuando la solicitud no es directa.
            if (!isDirect) {
                // The weighted spacer takes all free width and pushes the chip to the row's end.
                // For direct requests neither is emitted, and the selector stands alone.
                Spacer(Modifier.weight(1f))
                WalletBalanceChip(walletBalance = walletBalance)
            }
        }

        // Ten dp separate the trust row from the search bar, and another 10 dp follow the search
        // bar before the map.
        Spacer(androidx.compose.ui.Modifier.height(10.dp))

        // ── Buscador de lugares (arriba del mapa) ──
        PlaceSearchBar(
            query = state.searchQuery,
            onQueryChange = onSearchQueryChange,
            results = state.searchResults,
            showResults = state.showSearchResults,
            isSearching = state.isSearching,
            onPlaceSelected = onPlaceSelected,
            onDismiss = onDismissSearchResults,
            modifier = Modifier.padding(horizontal = 16.dp)
        )

        Spacer(androidx.compose.ui.Modifier.height(10.dp))

        // ── Mapa ──
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outline,
                    RoundedCornerShape(16.dp)
                )
        ) {

            // Uses the same camera state, settings, click handler and overlays as the full-screen
            // map; tapping reports the tapped LatLng through onLocationSelected.
            GoogleMap(
                modifier = Modifier.fillMaxSize(),
                cameraPositionState = cameraPositionState,
                properties = mapProperties.value,
                uiSettings = mapUiSettings.value,
                onMapClick = { latLng -> onLocationSelected(latLng) }
            ) {
                state.selectedLocation?.let { loc ->
                    // Área del radio (círculo animado).
                    Circle(
                        center = loc,
                        radius = radioAnimado.value.toDouble(),
                        fillColor = COLOR_RADIO_RELLENO,
                        strokeColor = COLOR_RADIO_BORDE,
                        strokeWidth = 3f
                    )
                    Marker(
                        state = com.google.maps.android.compose.MarkerState(position = loc),
                        title = state.locationAddress.ifEmpty { "Ubicación seleccionada" }
                    )
                }
            }

            // ── Marcador burbuja, fijo en la esquina inferior izquierda.
            state.selectedLocation?.let {
                // Padding is 10 dp here against 12 dp in the expanded layout, in step with the
                // smaller 40 dp buttons of the mini map.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(10.dp)
                ) {
                    RequestMapMarker(
                        userPhotoBitmap = userPhotoBitmap.value,
                        description = state.description.ifBlank { "Tu descripción aparecerá aquí…" },
                        nears = state.rewardNears,
                        pen = if (isDirect) rewardResponderPen else null,
                        timeText = "${state.maxDurationMinutes} min"
                    )
                }
            }

            // Controles del mapa abajo a la derecha: re-mapa (expande) + mi ubicación
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(10.dp)
            ) {
                // The upward arrow expands the map through the shared toggle; the expanded layout
                // shows a downward arrow for the reverse step.
                IconButton(
                    onClick = onToggleMapExpanded,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surface),
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                ) { Icon(Icons.Default.KeyboardArrowUp, contentDescription = null) }

                Spacer(modifier = Modifier.height(6.dp))

                IconButton(
                    onClick = onCenterOnMyLocation,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surface),
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                ) { Icon(Icons.Default.LocationOn, contentDescription = null) }
            }

                } // cierre Box del mapa
            } // cierre cabecera (buscador + mapa)

            // ── CONTENIDO (resto bajo el mapa, con scroll si no cabe) ──
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(scrollDelFormulario)
            ) {

                // The enclosing column takes weight(1f) from its parent, so it fills the height
                // left under the header. verticalScroll is bound to scrollDelFormulario, which is
                // also the state the success effect scrolls back to the top.
                Spacer(androidx.compose.ui.Modifier.height(14.dp))

            // Botones Duración + Radio + Valor
            RequestConfigSection(
                maxDurationMinutes = state.maxDurationMinutes,
                rewardNears = state.rewardNears,
                onDurationClick = onDurationClick,
                onNearsClick = onNearsClick,
                isDirect = isDirect,
                radiusMeters = state.radiusMeters,
                onRadiusClick = onRadiusClick,
                rewardTotalPen = state.rewardTotalPen,
                rewardResponderPen = rewardResponderPen
            )

            // Aviso de cobertura: cuántos pueden aceptar y cuántos la verán.
            AvisoDeCobertura(
                puedenAceptar = state.coverageCanAccept,
                veran = state.coverageWillSee,
                hayUbicacion = state.selectedLocation != null
            )


            // Info de ubicación (si hay)
            Spacer(androidx.compose.ui.Modifier.height(14.dp))

            // The address block and its trailing 14 dp spacer appear only when the address has
            // non-whitespace text.
            if (state.locationAddress.isNotBlank()) {

                Column(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {

                    Text(
                        text = state.locationAddress,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )

                    Spacer(androidx.compose.ui.Modifier.height(4.dp))

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.StarBorder,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(androidx.compose.ui.Modifier.width(4.dp))
                        Text(
                            text = "Confianza: ${state.trustMode.displayName}",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    // Recompensa en Nears (solo cuando la solicitud no es directa)
                    if (!isDirect) {
                        // The Nears reward line is shown only for non-direct requests, the same
                        // rule that decides whether the wallet chip appears.
                        Spacer(androidx.compose.ui.Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            NearsIcon(size = 18.dp)
                            Text(
                                text = " ${state.rewardNears} Nears",
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    }
                } // cierre Column

                Spacer(androidx.compose.ui.Modifier.height(14.dp))
            }

            // Al enfocar la descripción, el campo se desplaza hasta quedar a la vista.
            val descripcionEnVista = remember {
                // Remembered so the same requester stays attached to the text field across
                // recompositions.
                BringIntoViewRequester()
            }
            // The focus callback is not a suspend context, so the repeated scroll requests run in
            // this composition-bound scope, which is cancelled when the composable leaves.
            val alcance = rememberCoroutineScope()

            // Campo de descripción
            OutlinedTextField(
                value = state.description,
                onValueChange = onDescriptionChange,
                placeholder = { Text("Describe tu request...") },
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .bringIntoViewRequester(descripcionEnVista)
                    .onFocusEvent { focusState ->
                        // Al enfocar la descripción, se mueve para quedar visible
                        // por encima del teclado.
                        if (focusState.isFocused) {
                            // Runs only when the field reports focus; losing focus launches
                            // nothing.
                            alcance.launch {
                                // El teclado tarda en crecer: pedimos la vista varias veces
                                // mientras se acomoda.
                                repeat(4) {
                                    // Four requests spaced 120 ms apart cover about 480 ms after
                                    // focus, and the delay also follows the last request.
                                    bringDescripcionIntoView(descripcionEnVista)
                                    kotlinx.coroutines.delay(120)
                                }
                            }
                        }
                    },
                minLines = 2,
                maxLines = 4
            )

            Spacer(androidx.compose.ui.Modifier.height(16.dp))

            // Botón de publicar
            NearButton(
                text = "Publicar",
                onClick = onPublish,
                isLoading = state.isLoading,
                modifier = Modifier.padding(horizontal = 16.dp)
            )

            // Error, con animación de entrada/salida.
            AnimatedVisibility(
                visible = state.error != null
            ) {
                // The elvis is needed because error is nullable while Text takes a String. The
                // content is still composed during the exit animation after error has become null,
                // so an empty string is shown while it fades out.
                Text(
                    text = state.error ?: "",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(16.dp)
                )
            }

            Spacer(androidx.compose.ui.Modifier.height(16.dp))
        } // cierre Column scrollable
    } // cierre Column padre (cabecera + contenido)
    }
}

/**
 * Draws nothing when there is no location or when puedenAceptar is null; a value for veran alone
 * never makes the notice appear.
 */
@Composable
private fun AvisoDeCobertura(puedenAceptar: Int?, veran: Int?, hayUbicacion: Boolean) {
    // Sin ubicacion o sin conteo no hay nada que mostrar.
    if (!hayUbicacion || puedenAceptar == null) return

    // A positive count gets the group icon, and zero or a negative count gets the clock icon, the
    // same split as the branch below.
    val icono = if (puedenAceptar > 0) Icons.Default.Groups else Icons.Default.Schedule
    val titulo: String
    val detalle: String?
    if (puedenAceptar > 0) {
        // Example: puedenAceptar 1 gives the singular title, while 4 gives "4 personas pueden
        // aceptarla ahora".
        titulo = when (puedenAceptar) {
            1 -> "1 persona puede aceptarla ahora"
            else -> "$puedenAceptar personas pueden aceptarla ahora"
        }
        // A detail appears only when veran is larger than puedenAceptar. For example, 3 and 10
        // give a detail quoting 10, while 3 and 3, or a null veran, give none.
        detalle = if (veran != null && veran > puedenAceptar) {
            "Otras $veran la veran desde mas lejos y pueden acercarse"
        } else {
            null
        }
    } else {
        titulo = "Nadie cerca en este momento"
        // When nobody can accept, a null, zero or negative veran falls back to the stays-visible
        // message; veran 5 gives the "5 personas" line instead.
        detalle = when {
            veran == null || veran <= 0 -> "Seguira visible mientras dure, por si alguien pasa por la zona"
            else -> "${veran} personas la veran desde mas lejos y pueden acercarse"
        }
    }

    // The 10 dp spacer belongs to this function, so an early return leaves no gap between the
    // configuration section and the spacer that follows.
    Spacer(Modifier.height(10.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icono,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.width(8.dp))
        Column {
            Text(
                text = titulo,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium
            )
            // The second, smaller line appears only when a detail was chosen above.
            if (detalle != null) {
                Text(
                    text = detalle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
