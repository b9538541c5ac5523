/*
 * Renders the request screen for publishing a new request or browsing nearby ones, driven by a
 * single state object collected from RequestViewModel. Side effects are keyed LaunchedEffect
 * blocks that react to fields of that state: they open a payment URL in a Custom Tab, show
 * snackbars for messages and errors, and run a map refresh each time the host resumes. Pickers,
 * the CVV card dialog, the save-card prompt and the success dialog are shown only while their
 * matching state flags or values are set. Every user action is forwarded to the view model, so the
 * screen never edits state itself.
 */
package com.priletec.app.presentation.screens.request

import android.Manifest
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.priletec.app.presentation.screens.request.components.AmountPickerDialog
import com.priletec.app.presentation.screens.request.components.CardPickerDialog
import com.priletec.app.presentation.screens.request.components.DurationPickerDialog
import com.priletec.app.presentation.screens.request.components.NumberPickerDialog
import com.priletec.app.presentation.screens.request.components.RequestModeToggle
import com.priletec.app.presentation.screens.request.components.SuccessDialog

/**
 * Takes the detail callback, which receives a request id, and an optional cards callback that
 * defaults to a no-op. The view model defaults to hiltViewModel(), so it is scoped to the current
 * navigation owner rather than created per recomposition.
 */
@Composable
fun RequestScreen(
    onNavigateToRequestDetail: (String) -> Unit,
    onNavigateToCards: () -> Unit = {},
    viewModel: RequestViewModel = hiltViewModel()
) {
    // Each emission of the view model's state flow recomposes the screen, and every block below
    // reads from this one snapshot.
    val state by viewModel.state.collectAsState()
    // Wrapped in remember so that all snackbar effects share one host across recompositions. A new
    // host would drop any snackbar that is already queued.
    val snackbarHostState = remember { SnackbarHostState() }
    // Used below to tie the map refresh to the host's lifecycle rather than to this composable's
    // lifetime.
    val hostLifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current

    // Abrir URL de pago en Custom Tab
    val checkoutUrl = state.createState.checkoutUrl
    // Keyed on the URL, so the tab opens once for each new value. A null URL does nothing, and an
    // unchanged URL on recomposition does not reopen the tab.
    LaunchedEffect(checkoutUrl) {
        state.createState.checkoutUrl?.let { url ->
            CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build()
                .launchUrl(context, Uri.parse(url))
            // Called only after the tab has been launched, and only when a URL was present.
            viewModel.clearCheckoutUrl()
        }
    }

    // Unlike the error effects below, nothing is cleared here, so the same message text is not
    // shown again unless the value changes first.
    LaunchedEffect(state.createState.paymentMessage) {
        state.createState.paymentMessage?.let { snackbarHostState.showSnackbar(it) }
    }

    // Verificar permiso de ubicación al volver a primer plano
    LaunchedEffect(hostLifecycleOwner) {
        // The block starts each time the host reaches RESUMED and is cancelled when it drops below
        // that. Returning from the Custom Tab or the cards screen therefore calls
        // runRequestMapRefresh again.
        hostLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            runRequestMapRefresh(viewModel)
        }
    }

    // Permission launcher
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        // A permission missing from the result map counts as denied.
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false
        // Either grant is enough. If both are denied, nothing is called, and the state keeps
        // whatever the view model already holds.
        if (fineLocationGranted || coarseLocationGranted) {
            viewModel.checkLocationPermission()
        }
    }

    // Request permission on first composition
    LaunchedEffect(Unit) {
        // The Unit key means this check runs once, against the permission state at first
        // composition. A later loss of permission does not relaunch the prompt from here.
        if (!state.hasLocationPermission) {
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    // Show snackbar for errors
    LaunchedEffect(state.createState.error) {
        // showSnackbar suspends until the snackbar is dismissed or times out.
        state.createState.error?.let {
            snackbarHostState.showSnackbar(it)
            // Clearing the error after display lets the key go back to null. Without this, the
            // same error text arriving a second time would not change the key and would not be
            // shown.
            viewModel.clearCreateError()
        }
    }

    // Same show-then-clear pattern as the create error, applied to the search error.
    LaunchedEffect(state.searchState.error) {
        state.searchState.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearSearchError()
        }
    }

    // The form is reset when the success dialog is dismissed (dismissSuccessDialog), not here.
    LaunchedEffect(state.createState.isSuccess) {
        // Only a true value shows the snackbar. The effect also runs when the flag turns false,
        // but then it does nothing.
        if (state.createState.isSuccess) {
            snackbarHostState.showSnackbar("¡Request publicada exitosamente!")
        }
    }

    // Diálogo de CVV para la tarjeta elegida
    state.createState.cvvCard?.let { tarjeta ->
        viewModel.getMercadoPagoPublicKey()?.let { publicKey ->
            Dialog(
                onDismissRequest = { viewModel.cancelarCvv() },
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                ),
            ) {
                // The dialog ignores the platform default width, so the surface fills the full
                // width and 72% of the available height.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.72f),
                    shape = RoundedCornerShape(20.dp),
                ) {
                    // The dialog exists only while both cvvCard and the public key are non-null. A
                    // null key means no CVV dialog is shown even when a card is pending.
                    RequestCardWebView(tarjeta, publicKey, viewModel)
                }
            }
        }
    }

    // Card picker (elige tarjeta)
    if (state.createState.showSavedCards) {
        // Picking a card goes to elegirTarjeta. The other-method button switches to the web
        // checkout through usarCheckoutWeb.
        CardPickerDialog(
            cards = state.createState.savedCards,
            total = state.createState.paymentTotalAmount,
            onPick = { card -> viewModel.elegirTarjeta(card) },
            onOtherMethod = { viewModel.usarCheckoutWeb() }
        )
    }

    // Dialogs
    if (state.createState.showDurationPicker) {
        // Both selecting a value and dismissing go through the view model, which owns the
        // showDurationPicker flag.
        DurationPickerDialog(
            currentValue = state.createState.maxDurationMinutes,
            onValueSelected = { viewModel.onDurationChange(it) },
            onDismiss = { viewModel.showDurationPicker(false) }
        )
    }
    
    if (state.createState.showRadiusPicker) {
        // The range runs from 100 to 2000 in steps of 100, giving 20 choices (100, 200, … 2000),
        // all in metres.
        NumberPickerDialog(
            title = "Alcance",
            currentValue = state.createState.radiusMeters,
            minValue = 100,
            maxValue = 2000,
            step = 100,
            suffix = "m",
            onValueChange = { viewModel.onRadiusChange(it) },
            onDismiss = { viewModel.showRadiusPicker(false) }
        )
    }
    
    if (state.createState.showNearsPicker) {
        // Direct mode asks for a total amount in soles, checked against getTotalMinimoPen. Open
        // mode asks for Nears instead, from 5 to 1000 in steps of 5, which gives 200 choices. Both
        // dismiss through showNearsPicker(false).
        if (state.isDirect) {
            // Modo Directo: ingresa el monto total en soles
            AmountPickerDialog(
                currentTotalPen = state.createState.rewardTotalPen,
                totalMinPen = viewModel.getTotalMinimoPen(),
                recompensaDelResponder = { viewModel.recompensaDelResponder(it) },
                onTotalPenChange = { viewModel.onRewardTotalChange(it) },
                onDismiss = { viewModel.showNearsPicker(false) }
            )
        } else {
            // Modo Abierto: ofrece monedas Near
            NumberPickerDialog(
                title = "Monedas ofrecidas",
                currentValue = state.createState.rewardNears,
                minValue = 5,
                maxValue = 1000,
                step = 5,
                suffix = "Nears",
                onValueChange = { viewModel.onRewardNearsChange(it) },
                onDismiss = { viewModel.showNearsPicker(false) }
            )
        }
    }

    // Invitación a guardar tarjeta
    if (state.showSaveCardSuggestion) {
        // The same dismiss action is used for an outside tap and for the No button. The Guardar
        // button dismisses the suggestion through the view model first and only then navigates to
        // the cards screen.
        AlertDialog(
            onDismissRequest = DismissSaveCardSuggestionAction(viewModel),
            title = { Text("¿Guardar esta tarjeta?") },
            text = { Text("La próxima vez podrás pagar sin romper tu flujo.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.dismissSaveCardSuggestion()
                        onNavigateToCards()
                    }
                ) { Text("Guardar") }
            },
            dismissButton = {
                TextButton(onClick = DismissSaveCardSuggestionAction(viewModel)) { Text("No") }
            }
        )
    }
    
    // Shown only while showSuccessDialog is set. The view model decides when it closes.
    if (state.createState.showSuccessDialog) {
        SuccessDialog(
            title = "¡Request Publicada!",
            message = "Tu solicitud ha sido publicada exitosamente. Espera a que alguien cercano la acepte.",
            onDismiss = { viewModel.dismissSuccessDialog() }
        )
    }

    // Main UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Mode Toggle (Create vs Search)
        RequestModeToggle(
            currentMode = state.screenMode,
            onModeChange = { viewModel.setScreenMode(it) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
        )
        
        // Content based on mode
        when (state.screenMode) {
            // rewardResponderPen is recomputed on every recomposition from the current
            // rewardTotalPen, so the displayed responder reward follows each change to the total.
            RequestScreenMode.CREATE -> {
                CreateRequestContent(
                    state = state.createState,
                    walletBalance = state.walletBalance,
                    isDirect = state.isDirect,
                    rewardResponderPen = viewModel.recompensaDelResponder(state.createState.rewardTotalPen),
                    onLocationSelected = { viewModel.onLocationSelected(it) },
                    onDescriptionChange = { viewModel.onDescriptionChange(it) },
                    onSearchQueryChange = { viewModel.onSearchQueryChange(it) },
                    onPlaceSelected = { viewModel.onPlaceSelected(it) },
                    onDismissSearchResults = { viewModel.hideSearchResults() },
                    onDurationClick = { viewModel.showDurationPicker(true) },
                    onRadiusClick = { viewModel.showRadiusPicker(true) },
                    onNearsClick = { viewModel.showNearsPicker(true) },
                    onTrustModeToggle = { viewModel.toggleTrustModeDropdown() },
                    onTrustModeChange = { viewModel.onTrustModeChange(it) },
                    onToggleMapExpanded = { viewModel.toggleMapExpanded() },
                    onCenterOnMyLocation = { viewModel.centerOnCurrentLocation() },
                    // While a request awaits payment, Publicar charges that same request again.
                    onPublish = { if (state.createState.awaitingPaymentRequestId != null) viewModel.retryCheckout() else viewModel.publishRequest() }
                )
            }
            // Tapping a request passes only its id to the navigation callback. Map selection,
            // clearing and refresh all stay in the view model.
            RequestScreenMode.SEARCH -> {
                SearchRequestContent(
                    state = state.searchState,
                    hasLocationPermission = state.hasLocationPermission,
                    onRequestClick = { request -> onNavigateToRequestDetail(request.id) },
                    onMarkerSelect = { request -> viewModel.selectRequestOnMap(request) },
                    onClearSelection = { viewModel.clearRequestSelection() },
                    onToggleMapExpanded = { viewModel.toggleSearchMapExpanded() },
                    onRefresh = { viewModel.refreshNearbyRequests() }
                )
            }
        }
        
        // Placed last in the column, so snackbars appear below the mode content. All the effects
        // above post to this one host, which shows queued snackbars one at a time.
        SnackbarHost(hostState = snackbarHostState)
    }
}
