/*
 * Shows the saved cards from CardsViewModel's state and drives the add-card flow through it. The
 * add button calls askBeforeAddCard, and the info dialog appears while showAddCardInfo is true;
 * its Continuar button calls openAddCard. The card form appears while showAddCard is true and a
 * public key exists. It sends its token to onCardToken and its close to closeAddCard. Errors and
 * messages from the state reach the user as snackbars.
 */
package com.priletec.app.presentation.screens.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.priletec.app.data.remote.dto.payment.SavedCardDto
import com.priletec.app.presentation.components.NearButton

/**
 * Tarjetas guardadas: lista, borrar y agregar una nueva con el formulario de Mercado Pago.
 */
@Composable
fun CardsScreen(
    onNavigateBack: () -> Unit,
    viewModel: CardsViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Error y mensaje se limpian juntos (clearMessages), después de mostrarse.
    LaunchedEffect(state.error, state.message) {
        (state.error ?: state.message)?.let {
            // showSnackbar suspends until the snackbar goes away. If error or message changes
            // meanwhile, the effect is cancelled and restarted with the new pair, and the error
            // wins when both are set.
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessages()
        }
    }

    if (state.showAddCardInfo) {
        AlertDialog(
            onDismissRequest = DismissAddCardInfoFunction(viewModel)::invoke,
            title = { Text("Agregar tarjeta") },
            text = {
                Text(
                    "Mercado Pago valida tu tarjeta de forma segura; en la app solo guardamos la marca " +
                        "y los últimos 4 dígitos para tus próximos pagos."
                )
            },
            confirmButton = { TextButton(onClick = { viewModel.openAddCard() }) { Text("Continuar") } },
            dismissButton = { TextButton(onClick = DismissAddCardInfoFunction(viewModel)::invoke) { Text("Cancelar") } }
        )
    }

    val publicKey = viewModel.publicKey
    // With no public key the flag alone shows nothing, so the form never opens without a key.
    if (state.showAddCard && publicKey != null) {
        AddCardWebView(
            publicKey = publicKey,
            onSuccess = { viewModel.onCardToken(it) },
            onDismiss = { viewModel.closeAddCard() }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mis tarjetas") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The spinner replaces the empty-list text while loading or saving. The card items
            // below are emitted in every case, so existing cards stay listed under it.
            if (state.isLoading || state.isSaving) {
                item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
            } else if (state.cards.isEmpty()) {
                item { Text("No tienes tarjetas guardadas", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            val cards = state.cards
            // Items are keyed by each card's id, and NullContentType gives every item the same
            // null content type.
            items(
                count = cards.size,
                key = ItemKeyLookup<SavedCardDto>({ tarjeta -> tarjeta!!.id }, cards)::invoke,
                contentType = ItemContentTypeLookup<SavedCardDto>(NullContentType, cards)::invoke
            ) { index ->
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                    CardItemContent(viewModel, cards[index])(this)
                }
            }
            // Always the last item, after the cards or the empty text.
            item { NearButton("Agregar tarjeta", { viewModel.askBeforeAddCard() }) }
        }
    }
}
