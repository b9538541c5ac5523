/*
 * Renders the earnings screen from the view model's state: balances, withdrawal and account
 * actions, payouts and the movement history, with a dialog for a withdrawal's proof image. The
 * screen reads state and sends actions back through the view model, and it keeps only one piece of
 * local state, the history entry whose proof is open. EarningsItem and PayoutItem use the private
 * label and format helpers below, so amounts and status text come out the same on every row.
 */
package com.priletec.app.presentation.screens.earnings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.priletec.app.data.remote.dto.payment.EarningsEntryDto
import com.priletec.app.data.remote.dto.payment.PayoutDto
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

@Composable
fun EarningsScreen(
    onNavigateToCards: () -> Unit = {},
    viewModel: EarningsViewModel = hiltViewModel()
) {
    // Collecting the flow makes the whole screen recompose on every state emission, so each
    // section below always shows the same snapshot.
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Movimiento del historial cuyo comprobante se muestra en el diálogo
    // (un ítem de retiro). null = no hay diálogo abierto.
    var comprobante by remember { mutableStateOf<EarningsEntryDto?>(null) }

    // The dialog lives outside the Scaffold and appears only while comprobante is non-null.
    // Closing it in any way resets the value to null.
    comprobante?.let { movimiento ->
        ComprobanteDeRetiroDialog(movimiento = movimiento, onDismiss = { comprobante = null })
    }

    // Keyed on the text itself, so a new error restarts the effect. showSnackbar suspends until
    // the snackbar is dismissed or times out, so clearError runs only after the user has seen the
    // message.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    // Same pattern as the error effect, but for informational messages.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    Scaffold(
        topBar = { EarningsTopBar() },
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
            item { BalanceSection(state) }
            item { RetirarSection(viewModel, state) }
            item { ActionsSection(viewModel, onNavigateToCards, state) }
            // The account form is added as a list item only while the state asks for it.
            if (state.showAccountForm) item { AccountForm(viewModel, state) }

            // The payouts title and rows appear together, and only when there is at least one
            // payout.
            if (state.payouts.isNotEmpty()) {
                item { PayoutsTitle() }
                items(state.payouts) { payout -> PayoutItem(payout) }
            }

            item { EntriesTitle() }
            // The empty message is hidden while loading, so it does not flash before the first
            // entries arrive.
            if (state.entries.isEmpty() && !state.isLoading) {
                item { EmptyEntriesMessage() }
            }
            // Each row's click stores that entry, which opens the proof dialog above.
            items(state.entries) { entry -> EarningsItem(entry, onVerComprobante = { comprobante = entry }) }
            item { EntriesFooter() }
        }
    }
}

@Composable
private fun EarningsItem(entry: EarningsEntryDto, onVerComprobante: () -> Unit = {}) {
    // A history row counts as a withdrawal only when its source type is exactly "PAYOUT". Any
    // other value is treated as income.
    val esRetiro = entry.sourceType == "PAYOUT"
    // Needs both a withdrawal and a non-blank proof URL. Only then is the card clickable and "Ver
    // comprobante" shown.
    val hayComprobante = esRetiro && !entry.proofUrl.isNullOrBlank()
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (hayComprobante) Modifier.clickable(onClick = onVerComprobante) else Modifier),
        shape = RoundedCornerShape(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = when {
                        esRetiro -> "Retiro a tu cuenta"
                        entry.sourceType == "REQUEST" -> "Request completada"
                        else -> "Venta NaviNews"
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = if (esRetiro) payoutStatusLabel(entry.status) else earningsStatusLabel(entry.status),
                    style = MaterialTheme.typography.bodySmall
                )
                // The release date appears only for income still in the "PENDING" state that has
                // an availableAt value.
                if (!esRetiro && entry.status == "PENDING" && entry.availableAt != null) {
                    Text(
                        text = "Disponible el ${fechaCorta(entry.availableAt)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                if (hayComprobante) {
                    Text(
                        text = "Ver comprobante",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            // Los retiros son egresos: se muestran en negativo, sin signo +.
            val monto = entry.amount
            // abs makes the sign independent of how the amount is stored. For a withdrawal, -30.0
            // and 30.0 both render "- S/ 30.00", and income of 12.5 renders "+ S/ 12.50".
            Text(
                text = if (esRetiro) "- ${formatPen(abs(monto))}" else "+ ${formatPen(monto)}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = if (esRetiro) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

@Composable
private fun PayoutItem(payout: PayoutDto) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (payout.method == "YAPE_MANUAL") "Retiro a Yape" else "Retiro a banco",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Text(text = payoutStatusLabel(payout.status), style = MaterialTheme.typography.bodySmall)
            }
            Text(
                text = formatPen(payout.amount),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/** Fecha corta tipo "12 jul" desde un ISO; vacío si no se puede leer. */
private fun fechaCorta(iso: String?): String {
    // Null or blank input returns an empty string before any parsing.
    if (iso.isNullOrBlank()) return ""
    return try {
        // Instant.parse accepts only a timestamp with a trailing Z or offset. Any other form
        // throws and yields "". The day is taken in the device's time zone, so it can differ from
        // the UTC day.
        Instant.parse(iso).atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("d MMM", Locale("es")))
    } catch (_: Exception) {
        ""
    }
}

/**
 * Locale.US keeps the decimal point regardless of device locale. Null becomes "S/ 0.00", and 3.456
 * rounds to "S/ 3.46".
 */
internal fun formatPen(amount: Double?): String =
    "S/ ${String.format(Locale.US, "%.2f", amount ?: 0.0)}"

@Composable
private fun ComprobanteDeRetiroDialog(movimiento: EarningsEntryDto, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { CloseLabel() } },
        title = { ComprobanteTitle() },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The badge inside a tertiary-container surface marks proofs flagged as simulated.
                if (movimiento.simulado) {
                    Surface(shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.tertiaryContainer) {
                        SimuladoBadge()
                    }
                }
                // The image fills the dialog width and its height follows the image's aspect
                // ratio.
                AsyncImage(
                    model = movimiento.proofUrl,
                    contentDescription = "Comprobante del retiro",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    )
}

/**
 * Unknown codes fall through and are shown raw rather than hidden.
 */
private fun earningsStatusLabel(status: String): String = when (status) {
    "AVAILABLE" -> "Disponible"
    "PENDING" -> "En retención"
    "PAID" -> "Pagado"
    "FORFEITED" -> "No aplicable"
    else -> status
}

/**
 * Labels for withdrawals. "COMPLETED" shares the text "Pagado" with the earnings status "PAID",
 * and unknown codes are shown as-is.
 */
private fun payoutStatusLabel(status: String): String = when (status) {
    "REQUESTED" -> "Solicitado — en proceso"
    "PROCESSING" -> "En proceso"
    "COMPLETED" -> "Pagado"
    "REJECTED" -> "Rechazado"
    else -> status
}
