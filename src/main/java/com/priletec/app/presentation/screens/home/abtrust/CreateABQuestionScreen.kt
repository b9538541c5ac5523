/*
 * Lets the user pick a place on a map and write a question with two options. The screen shows all
 * of this from CreateABQuestionViewModel's state flow and sends every edit, tap and search back
 * through the view model's handlers. ABMapPicker is drawn in two places: inline in a fixed-height
 * box, and in a full-screen Dialog shown while state.isMapExpanded is true. Each copy has its own
 * camera, but both follow state.cameraTarget and show the same marker, search bar and buttons.
 * Effects keyed on state fields navigate back after publishing and show errors in a snackbar, then
 * clear them.
 */
package com.priletec.app.presentation.screens.home.abtrust

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import com.priletec.app.presentation.components.NearButton
import com.priletec.app.presentation.screens.request.components.PlaceSearchBar

/**
 * Pantalla para crear una pregunta A/B: se elige el lugar en el mapa y se escriben la
 * pregunta y sus dos opciones.
 */
@Composable
fun CreateABQuestionScreen(
    onNavigateBack: () -> Unit,
    viewModel: CreateABQuestionViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen whenever the view model emits a new state, and every
    // field below reads from this one snapshot.
    val state by viewModel.state.collectAsState()
    // The host is remembered so that a snackbar that is already showing survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // The camera starts here only when state.selectedPoint is null. The value is never written
    // into the state, so nothing counts as selected until the user taps or searches.
    val defaultLocation = LatLng(-5.1940, -80.6320)
    // The initializer sets only the first position, so a later change to selectedPoint does not
    // move this camera by itself. Camera moves come from the cameraTarget effect below.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(state.selectedPoint ?: defaultLocation, 15f)
    }
    // Centrado pedido por el ViewModel.
    LaunchedEffect(state.cameraTarget) {
        // The effect restarts only when cameraTarget changes by equality, so emitting the same
        // LatLng twice does not re-center the map. A new target that arrives mid-animation cancels
        // the running animate call and starts the new one.
        state.cameraTarget?.let { target ->
            cameraPositionState.animate(CameraUpdateFactory.newLatLngZoom(target, 16f))
        }
    }

    // The key is the boolean itself, so this fires when published turns true. It also fires on
    // first composition if published is already true.
    LaunchedEffect(state.published) {
        if (state.published) onNavigateBack()
    }
    // showSnackbar suspends until the snackbar is dismissed or times out, so clearError runs only
    // after that. If error changes in the meantime, the effect restarts with the new message.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // Both the top bar and the content use zero window insets, so only the Scaffold's own padding
    // offsets the column.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(
                        onClick = onNavigateBack,
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.surface)
                            .size(36.dp),
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Cerrar",
                            tint = MaterialTheme.colorScheme.onBackground,
                        )
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // Explains that the chosen place sets which city's users will see the question.
            Text(
                "Elige en el mapa el lugar. La pregunta se mostrará solo a la gente de esa ciudad.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))

            // Mapa compacto con búsqueda + acciones flotantes (mismo widget en la modal).
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(240.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(16.dp)),
            ) {
                // The inline map shares the screen-level camera. Passing isFullscreen false makes
                // its corner button show the expand icon.
                ABMapPicker(
                    cameraPositionState = cameraPositionState,
                    state = state,
                    viewModel = viewModel,
                    isFullscreen = false,
                )
            }

            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.LocationCity,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.tertiary,
                )
                Spacer(Modifier.width(6.dp))
                // Order matters here: while a lookup is running, the resolving text replaces any
                // city already known. The tap hint shows only when there is neither a lookup nor a
                // city.
                Text(
                    when {
                        state.isResolvingCity -> "Detectando ciudad..."
                        state.city != null -> "Ciudad: ${state.city}"
                        else -> "Toca el mapa para elegir la ubicación"
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                )
            }

            Spacer(Modifier.height(16.dp))
            // The counter shows the current length against MAX_QUESTION_LENGTH, for example "35/"
            // followed by the limit. The field does not truncate input; it passes every change to
            // onQuestionChange.
            OutlinedTextField(
                value = state.questionText,
                onValueChange = viewModel::onQuestionChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Pregunta") },
                placeholder = { Text("¿Qué prefieres?") },
                supportingText = {
                    Text("${state.questionText.length}/${CreateABQuestionViewModel.MAX_QUESTION_LENGTH}")
                },
                minLines = 2,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = state.optionA,
                onValueChange = viewModel::onOptionAChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Opción A") },
                singleLine = true,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = state.optionB,
                onValueChange = viewModel::onOptionBChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Opción B") },
                singleLine = true,
            )

            Spacer(Modifier.height(20.dp))
            // The button is disabled while isPublishing is true, so repeated taps here cannot call
            // publish again until that flag drops.
            NearButton(
                text = if (state.isPublishing) "Publicando..." else "Publicar pregunta",
                onClick = { viewModel.publish() },
                enabled = !state.isPublishing,
                isLoading = state.isPublishing,
            )
            Spacer(Modifier.height(24.dp))
        }
    }

    // Mapa a pantalla completa con el mismo ABMapPicker, centrado en selectedPoint.
    if (state.isMapExpanded) {
        // Setting usePlatformDefaultWidth to false lets the content fill the full screen width
        // rather than the default dialog width. Dismissing the dialog only clears the expanded
        // flag.
        Dialog(
            onDismissRequest = { viewModel.setMapExpanded(false) },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // Inside the dialog, back closes the expanded map rather than leaving the screen.
            BackHandler(onBack = { viewModel.setMapExpanded(false) })
            // This camera is created each time the dialog opens, starting at zoom 16 on the
            // current selectedPoint. It is discarded on close, and panning here never moves the
            // inline map's camera.
            val fsCamera = rememberCameraPositionState {
                position = CameraPosition.fromLatLngZoom(state.selectedPoint ?: defaultLocation, 16f)
            }
            // This mirrors the screen-level cameraTarget effect, so a search or location request
            // made in full screen also re-centers this camera.
            LaunchedEffect(state.cameraTarget) {
                state.cameraTarget?.let {
                    fsCamera.animate(CameraUpdateFactory.newLatLngZoom(it, 16f))
                }
            }
            Box(modifier = Modifier.fillMaxSize()) {
                ABMapPicker(
                    cameraPositionState = fsCamera,
                    state = state,
                    viewModel = viewModel,
                    isFullscreen = true,
                )
            }
        }
    }
}

/**
 * Mapa genérico A/B: mapa + barra de búsqueda superior + FABs (expandir/mi ubicación).
 * Compartido entre el mapa compacto y el mapa expandido.
 */
@Composable
private fun ABMapPicker(
    cameraPositionState: CameraPositionState,
    state: CreateABQuestionState,
    viewModel: CreateABQuestionViewModel,
    isFullscreen: Boolean,
) {
    // Children stack in order, so the search bar and the button column are drawn on top of the
    // map.
    Box(modifier = Modifier.fillMaxSize()) {
        // A tap sends its LatLng to onMapClick. The built-in location button and zoom controls are
        // turned off, and the custom buttons below cover those actions.
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraPositionState,
            uiSettings = MapUiSettings(myLocationButtonEnabled = false, zoomControlsEnabled = false),
            onMapClick = viewModel::onMapClick,
        ) {
            // A marker is drawn only once a point exists. Its title falls back to a generic label
            // until a city has been resolved.
            state.selectedPoint?.let { point ->
                Marker(
                    state = MarkerState(position = point),
                    title = state.city ?: "Ubicación seleccionada",
                )
            }
        }

        // The search bar holds no state of its own. Query, results, visibility and loading all
        // come from state, and its callbacks go straight to the view model.
        PlaceSearchBar(
            query = state.searchQuery,
            onQueryChange = viewModel::onSearchQueryChange,
            results = state.searchResults,
            showResults = state.showSearchResults,
            isSearching = state.isSearching,
            onPlaceSelected = viewModel::onPlaceSelected,
            onDismiss = viewModel::dismissSearchResults,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(8.dp),
        )

        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(12.dp),
        ) {
            // Both copies call the same toggle; only the icon and its description depend on
            // isFullscreen.
            ABMapFab(
                icon = if (isFullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                description = if (isFullscreen) "Reducir" else "Pantalla completa",
                onClick = { viewModel.toggleMapExpanded() },
            )
            Spacer(Modifier.height(8.dp))
            // Centering on the user's location is left to the view model, which is expected to
            // move the map through cameraTarget.
            ABMapFab(icon = Icons.Filled.MyLocation, description = "Mi ubicación", onClick = { viewModel.centerOnMyLocation() })
        }
    }
}

@Composable
internal fun ABMapFab(icon: ImageVector, description: String, onClick: () -> Unit) {
    // Clipping to a circle before drawing the background keeps the surface color round. The
    // container color matches it, so the two layers do not differ in color.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surface),
        colors = IconButtonDefaults.iconButtonColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Icon(icon, contentDescription = description, tint = MaterialTheme.colorScheme.tertiary)
    }
}
