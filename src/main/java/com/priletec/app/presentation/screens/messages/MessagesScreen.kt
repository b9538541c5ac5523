/*
 * Renders the messages screen from MessagesViewModel state: a tab row, a pull-to-refresh area
 * whose content PullToRefreshContent draws, a top bar with the Nears balance, and a rating dialog.
 * Taps and gestures call viewModel methods, and their results come back as new state that
 * recomposes the screen. The snackbar host and coroutine scope made here are shared with that
 * content. refreshConversations is called on each ON_RESUME and on each pull.
 */
package com.priletec.app.presentation.screens.messages

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.priletec.app.presentation.screens.messages.components.RatingDialog

/**
 * Mensajes: pestañas Recientes / Favoritos / Sin responder, mis solicitudes en curso y entregas
 * pendientes (abren su detalle) y las conversaciones (abren el chat; deslizar archiva, con
 * deshacer). Se refresca al deslizar hacia abajo y al volver a la pantalla.
 */
@Composable
fun MessagesScreen(
    onNavigateToChat: (conversationId: String) -> Unit,
    onNavigateToRequestDetail: (requestId: String) -> Unit,
    viewModel: MessagesViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    // remember keeps one SnackbarHostState across recompositions; the error effect and the refresh
    // content post to the same host, so their snackbars wait for each other.
    val snackbarHostState = remember { SnackbarHostState() }
    // The scope is cancelled when this composable leaves composition, so coroutines the content
    // launches with it end with the screen.
    val coroutineScope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Refrescar al volver a la pantalla (ON_RESUME).
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to a lifecycle that is already resumed replays ON_RESUME to it, so
        // this also refreshes once when the screen first appears, not only on each return to it.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshConversations()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect's result is disposed when lifecycleOwner changes or the screen leaves
        // composition; the owner and observer are handed to it for that moment.
        ObserverDisposable(lifecycleOwner, observer)
    }

    // Keyed on the message: showSnackbar suspends until the snackbar is gone, and only then does
    // clearError run; if a different error arrives first, this coroutine is cancelled and its
    // clearError is skipped.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // Both the flag and a non-null conversationToRate are needed; with the flag set and no
    // conversation, nothing is drawn.
    if (state.showRatingDialog) {
        state.conversationToRate?.let { conversation ->
            RatingDialog(
                conversation = conversation,
                onDismiss = { viewModel.hideRatingDialog() },
                onSubmit = { rating, review -> viewModel.rateUser(rating, review) }
            )
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mensajes", fontWeight = FontWeight.Bold) },
                actions = {
                    if (!state.isDirect) {
                        Text(
                            "${state.nearsBalance} Nears",
                            style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier.padding(end = 16.dp)
                        )
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // selectedTabIndex is the enum ordinal and the tabs are drawn in entries order, so
            // both follow MessagesTab's declaration order; a new entry also needs its label in the
            // exhaustive when below.
            TabRow(selectedTabIndex = state.selectedTab.ordinal) {
                MessagesTab.entries.forEach { tab ->
                    Tab(
                        selected = state.selectedTab == tab,
                        onClick = { viewModel.onTabSelected(tab) },
                        text = {
                            Text(
                                when (tab) {
                                    MessagesTab.RECIENTES -> "Recientes"
                                    MessagesTab.FAVORITOS -> "Favoritos"
                                    MessagesTab.SIN_RESPONDER -> "Sin responder"
                                }
                            )
                        }
                    )
                }
            }
            // The indicator follows state.isRefreshing, not the gesture, so it stays visible until
            // the view model clears that flag.
            PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = { viewModel.refreshConversations() },
                modifier = Modifier.fillMaxSize()
            ) {
                PullToRefreshContent(
                    viewModel = viewModel,
                    state = state,
                    onNavigateToRequestDetail = onNavigateToRequestDetail,
                    coroutineScope = coroutineScope,
                    snackbarHostState = snackbarHostState,
                    onNavigateToChat = onNavigateToChat
                )
            }
        }
    }
}
