/*
 * Builds the NaviNews block of the Home screen from NaviNewsViewModel state: a header with refresh
 * and publish actions, a map of real posts padded with sample pins, a list that appears only in
 * full-height mode, and sheets for a tapped post or sample. The section owns the compact map
 * camera and the selected sample. Posts, errors, messages, loading flags, the camera target and
 * the expanded-map flag come from the ViewModel. The fullscreen map opens in a Dialog with its own
 * camera seeded from the compact one. The detail sheet appears whenever the ViewModel exposes
 * selectedDetail, and it sends unlock, delete and report calls back to the ViewModel.
 */
package com.priletec.app.presentation.screens.home.components

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.rememberMarkerState
import com.priletec.app.domain.model.NaviPostDetail
import com.priletec.app.presentation.components.NearButton
import com.priletec.app.presentation.screens.home.abtrust.ABMapFab
import com.priletec.app.presentation.screens.home.navinews.NaviDemoPost
import com.priletec.app.presentation.screens.home.navinews.NaviDemoSheet
import com.priletec.app.presentation.screens.home.navinews.NaviNewsState
import com.priletec.app.presentation.screens.home.navinews.NaviNewsViewModel
import com.priletec.app.presentation.screens.home.navinews.naviDemoOffset
import com.priletec.app.presentation.screens.home.navinews.naviDemoPostsToFill
import com.priletec.app.presentation.screens.home.navinews.precioDePublicacion
import com.priletec.app.presentation.screens.request.components.PlaceSearchBar
import com.priletec.app.util.toRemainingTime

/**
 * Sección NaviNews del Home: mapa de publicaciones cercanas (con ejemplos si hay pocas), lista
 * debajo cuando ocupa toda la altura, y la info de la publicación tocada.
 */
@Composable
fun NaviNewsSection(
    modifier: Modifier = Modifier,
    isFullHeight: Boolean = false,
    onCreatePostClick: () -> Unit,
    viewModel: NaviNewsViewModel = hiltViewModel(),
) {
    // This is kept as a State object and passed down as such to NaviMap and the list, which read
    // state.value on their own.
    val state = viewModel.state.collectAsState()
    // The selected sample lives only in this composable, not in the ViewModel. NaviMap and the
    // list receive this holder, and a non-null value opens NaviDemoSheet. It uses plain remember,
    // so a configuration change clears it.
    val selectedDemo = remember { mutableStateOf<NaviDemoPost?>(null) }
    // One host is shared by the error and message effects. It is placed inside the map box, so
    // snackbars appear at the map's bottom edge.
    val snackbarHostState = remember { SnackbarHostState() }

    // Al volver al Home (p. ej. tras publicar) se recargan las publicaciones sin spinner. El primer
    // ON_RESUME se salta: la carga inicial ya la hace el ViewModel.
    val lifecycleOwner = LocalLifecycleOwner.current
    // This flag is saveable, so after a rotation it is restored as true and the resume that
    // follows counts as a return, calling silentRefresh. Only the first resume of a fresh section
    // is skipped.
    var resumedBefore by rememberSaveable { mutableStateOf(false) }
    // The effect is keyed on lifecycleOwner, so a new owner first removes the old observer before
    // the new one is added, leaving one observer registered at a time.
    DisposableEffect(lifecycleOwner) {
        // An observer added to a lifecycle that is already resumed is still sent ON_RESUME. That
        // is the first event the flag swallows.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (resumedBefore) viewModel.silentRefresh()
                resumedBefore = true
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Compras pagadas que quedaron sin validar en una sesión anterior.
    LaunchedEffect(Unit) { viewModel.recoverPendingPurchases() }

    // The effect is keyed on the error text. clearError after the snackbar sets the error back to
    // null, which restarts the effect as a no-op, so the same text arriving again later is shown
    // again. showSnackbar suspends until the snackbar goes away, so clearing happens only
    // afterwards.
    LaunchedEffect(state.value.error) {
        state.value.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    // Informational messages go through the same show-then-clear cycle. An error and a message can
    // both be pending, because SnackbarHostState shows its snackbars one at a time.
    LaunchedEffect(state.value.message) {
        state.value.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    // Ejemplos alrededor del centro, solo los que faltan para llegar a dos publicaciones.
    val demoMarkers = naviDemoPostsToFill(state.value.posts.size).mapIndexed { i, demo ->
        val (dLat, dLng) = naviDemoOffset(i)
        // Each sample is placed at the current centre plus its offset. For example, a centre of
        // (10.000, 20.000) and an offset of (0.002, -0.001) gives (10.002, 19.999). The list is
        // recomputed on every recomposition, so samples follow the centre.
        demo to LatLng(state.value.centerLat + dLat, state.value.centerLng + dLng)
    }

    // rememberSaveable with the library Saver restores the camera after a rotation. init runs only
    // when nothing was saved and starts at zoom 14 on the centre known at that moment. Later
    // centre changes reach the camera only through the effects below.
    val cameraPositionState = rememberSaveable(
        saver = CameraPositionState.Saver,
        init = CameraPositionStateFactory {
            it.position = CameraPosition.fromLatLngZoom(LatLng(state.value.centerLat, state.value.centerLng), 14f)
        },
    )
    // Each new cameraTarget from the ViewModel animates this camera. The fullscreen dialog runs
    // its own copy of this effect on fsCamera.
    LaunchedEffect(state.value.cameraTarget) { animateNaviCameraToTarget(state, cameraPositionState) }
    // The camera is reframed when the post list or the centre changes. The demoMarkers captured
    // here come from the same composition, and they are derived from posts.size and the centre, so
    // they match these keys.
    LaunchedEffect(state.value.posts, state.value.centerLat, state.value.centerLng) {
        frameNaviCamera(demoMarkers, cameraPositionState, state)
    }

    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "NaviNews",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // This is the manual reload. The resume path uses silentRefresh instead.
            IconButton(onClick = { viewModel.refresh() }) {
                Icon(Icons.Filled.Refresh, contentDescription = "Actualizar")
            }
            TextButton(onClick = onCreatePostClick) {
                Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                Text("Publicar")
            }
        }
        // weight(1f) gives the map all the height left in the Column after the header and, in
        // full-height mode, after the list, which is measured first. The clip keeps the map tiles
        // inside the rounded border.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(16.dp))
                .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(16.dp)),
        ) {
            // isFullHeight is passed in the showSearch slot, so the compact map shows place search
            // only when the section fills the height.
            NaviMap(cameraPositionState, state, viewModel, demoMarkers, selectedDemo, isFullHeight, isFullscreen = false)
            // Either loading flag dims the map with a 70 % opaque surface and a spinner. The
            // overlay is drawn above the map and below the SnackbarHost, which comes last.
            if (state.value.isLoading || state.value.isLoadingDetail) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.7f)),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            }
            SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }
        // The list shares state, demoMarkers and selectedDemo with the map. Real rows call
        // NaviPostTapAction just like the post pins do.
        AnimatedVisibility(visible = isFullHeight) {
            NaviNewsListContent(state, viewModel, demoMarkers, selectedDemo)
        }
    }

    // Mapa a pantalla completa: su propia cámara parte de la compacta y le devuelve la posición al cerrarse.
    if (state.value.isMapExpanded) {
        // usePlatformDefaultWidth = false lets the dialog span the full screen width. An outside
        // dismiss and the back handler both close the dialog by clearing isMapExpanded, since the
        // dialog exists only while that flag is true.
        Dialog(
            onDismissRequest = { viewModel.setMapExpanded(false) },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            BackHandler(onBack = { viewModel.setMapExpanded(false) })
            // The fullscreen camera is seeded from the compact camera's position at the moment of
            // opening, then restored across rotation by the same Saver.
            val fsCamera = rememberSaveable(
                saver = CameraPositionState.Saver,
                init = CameraPositionStateFactory { it.position = cameraPositionState.position },
            )
            // The two cameras are tied together for the dialog's lifetime. Disposal runs when
            // isMapExpanded turns false and the Dialog leaves composition.
            DisposableEffect(Unit) { CameraRestoreOnDispose(cameraPositionState, fsCamera) }
            // Framing runs once on open, with the demoMarkers of that moment. Unlike the compact
            // map, it is not rerun when posts or the centre change.
            LaunchedEffect(Unit) { frameNaviCamera(demoMarkers, fsCamera, state) }
            LaunchedEffect(state.value.cameraTarget) { animateNaviCameraToTarget(state, fsCamera) }
            Box(modifier = Modifier.fillMaxSize()) {
                // In fullscreen the search bar always shows, and the expand button turns into the
                // exit icon.
                NaviMap(fsCamera, state, viewModel, demoMarkers, selectedDemo, showSearch = true, isFullscreen = true)
            }
        }
    }

    // When publishing from the sample sheet, the selection is cleared first so the sheet closes
    // before onCreatePostClick runs.
    selectedDemo.value?.let { demo ->
        NaviDemoSheet(
            demo = demo,
            onCreate = {
                selectedDemo.value = null
                onCreatePostClick()
            },
            onDismiss = { selectedDemo.value = null },
        )
    }

    // The sheet gets a snapshot of state.value and recomposes with the section whenever the state
    // changes.
    state.value.selectedDetail?.let { detail ->
        NaviPostDetailSheet(detail, state.value, viewModel)
    }
}

/** Mapa con los pines de publicaciones y ejemplos, búsqueda de lugares y botones flotantes. */
@Composable
private fun NaviMap(
    cameraPositionState: CameraPositionState,
    state: State<NaviNewsState>,
    viewModel: NaviNewsViewModel,
    demoMarkers: List<Pair<NaviDemoPost, LatLng>>,
    selectedDemo: MutableState<NaviDemoPost?>,
    showSearch: Boolean,
    isFullscreen: Boolean,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The map's own location button and zoom controls are off. The FABs below handle location
        // through the ViewModel instead.
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraPositionState,
            uiSettings = MapUiSettings(myLocationButtonEnabled = false, zoomControlsEnabled = false),
        ) {
            // Marker state is keyed by post id, so each post keeps one marker state across
            // recompositions. rememberMarkerState uses the position only when the state is first
            // created. Returning true from onClick consumes the tap, so the map neither opens an
            // info window nor moves the camera by itself.
            state.value.posts.forEach { post ->
                Marker(
                    state = rememberMarkerState(key = post.id, position = LatLng(post.latitude, post.longitude)),
                    title = post.descriptionPreview,
                    snippet = precioDePublicacion(post.isFree, post.pricePerView, post.priceTier, state.value.tiers),
                    onClick = {
                        NaviPostTapAction(viewModel, post)
                        true
                    },
                )
            }
            // Sample keys include the position, in the form id@lat/lng: (…). When the centre
            // moves, the key changes, so a fresh marker appears at the new spot instead of keeping
            // the old position.
            demoMarkers.forEach { (demo, pos) ->
                Marker(
                    state = rememberMarkerState(key = "${demo.id}@$pos", position = pos),
                    title = demo.title,
                    onClick = {
                        NaviDemoSelectAction(viewModel, pos, demo, selectedDemo)
                        true
                    },
                )
            }
        }

        // Search typing, picking a place and dismissing the results all go through the ViewModel.
        // The bar floats over the top of the map.
        if (showSearch) {
            PlaceSearchBar(
                query = state.value.searchQuery,
                onQueryChange = viewModel::onSearchQueryChange,
                results = state.value.searchResults,
                showResults = state.value.showSearchResults,
                isSearching = state.value.isSearching,
                onPlaceSelected = viewModel::onPlaceSelected,
                onDismiss = viewModel::dismissSearchResults,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(8.dp),
            )
        }

        // The FAB column sits in the bottom-right corner. The first button toggles isMapExpanded,
        // which shows or removes the fullscreen Dialog.
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(12.dp),
        ) {
            ABMapFab(
                icon = if (isFullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                description = if (isFullscreen) "Reducir" else "Pantalla completa",
                onClick = { viewModel.toggleMapExpanded() },
            )
            Spacer(Modifier.height(8.dp))
            ABMapFab(icon = Icons.Filled.MyLocation, description = "Mi ubicación", onClick = { viewModel.centerOnMyLocation() })
        }
    }
}

/**
 * Info de una publicación real. Las de pago sin desbloquear se ven borrosas con su precio y se
 * desbloquean con Nears o, si tienen producto de Play, con una compra. El autor puede eliminarla;
 * los demás, reportarla una vez.
 */
@Composable
private fun NaviPostDetailSheet(detail: NaviPostDetail, state: NaviNewsState, viewModel: NaviNewsViewModel) {
    // This is null when the context is not an Activity. In that case a tap on the Play unlock
    // button does nothing, because unlockSelectedWithIap takes an Activity.
    val activity = LocalContext.current as? Activity
    // The report flag is local to this sheet and is lost when the sheet leaves composition.
    var showReport by remember { mutableStateOf(false) }
    // Authors always see their own content. For example, isFree = false, isUnlocked = false and
    // isAuthor = true gives locked = false.
    val locked = !detail.isFree && !detail.isUnlocked && !detail.isAuthor
    val precio = precioDePublicacion(detail.isFree, detail.pricePerView, detail.priceTier, state.tiers)

    ModalBottomSheet(onDismissRequest = viewModel::dismissDetail) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                // The elvis operator binds inside the else branch. When locked, the thumbnail is
                // loaded; otherwise contentUrl is loaded, with the thumbnail as a fallback when
                // contentUrl is null.
                AsyncImage(
                    model = if (locked) detail.thumbnailUrl else detail.contentUrl ?: detail.thumbnailUrl,
                    contentDescription = detail.description,
                    modifier = Modifier.matchParentSize()
                        .then(if (locked) Modifier.blur(60.dp) else Modifier),
                    contentScale = ContentScale.Crop
                )
                // The lock overlay shows the same price text as the marker snippet, built by
                // precioDePublicacion from the loaded tiers.
                if (locked) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.White)
                        Text(precio, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            Text(detail.description, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(6.dp))
            // The meta line shows the author's name, the time left formatted from
            // remainingSeconds, and the raw unlock count.
            Text(
                "${detail.author.displayName} · quedan ${detail.remainingSeconds.toRemainingTime()} · ${detail.unlockCount} desbloqueos",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The address line appears only when the post has a location address.
            detail.locationAddress?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.height(20.dp))

            if (locked) {
                // Con producto de Play se paga por la tienda; si no, con Nears del monedero.
                if (detail.iapProductId != null) {
                    // The label prefers the store's price string. When iapPriceLabel is null, it
                    // falls back to the tier-based price text.
                    NearButton(
                        text = "Desbloquear por ${state.iapPriceLabel ?: precio}",
                        onClick = { activity?.let { viewModel.unlockSelectedWithIap(it) } },
                        isLoading = state.isUnlocking,
                    )
                } else {
                    // A null pricePerView shows as "0 Nears". The label is display only, since
                    // unlockSelected is called without any amount.
                    NearButton(
                        text = "Desbloquear por ${detail.pricePerView ?: 0} Nears",
                        onClick = { viewModel.unlockSelected() },
                        isLoading = state.isUnlocking,
                    )
                }
                Spacer(Modifier.height(8.dp))
            }

            // Authors get Delete and never Report. Other users see Report only while hasReported
            // is false.
            if (detail.isAuthor) {
                OutlinedButton(
                    onClick = { viewModel.deleteSelected() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                ) { Text("Eliminar publicación", color = MaterialTheme.colorScheme.error) }
                Spacer(Modifier.height(8.dp))
            } else if (!detail.hasReported) {
                TextButton(onClick = { showReport = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("Reportar publicación", color = MaterialTheme.colorScheme.error)
                }
            }

            // Close calls the same dismissDetail as swiping the sheet away.
            OutlinedButton(
                onClick = { viewModel.dismissDetail() },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) { Text("Cerrar") }
        }
    }

    // reason is remembered inside this if, so it resets to empty each time the dialog opens.
    // Confirm closes the dialog, then sends the trimmed text, or null when blank: "  " becomes
    // null and " spam " becomes "spam".
    if (showReport) {
        var reason by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showReport = false },
            title = { Text("Reportar publicación") },
            text = {
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("Motivo (opcional)") },
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showReport = false
                    viewModel.reportSelected(reason.trim().ifBlank { null })
                }) { Text("Reportar") }
            },
            dismissButton = { TextButton(onClick = { showReport = false }) { Text("Cancelar") } },
        )
    }
}
