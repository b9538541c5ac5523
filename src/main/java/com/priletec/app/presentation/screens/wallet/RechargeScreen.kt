package com.priletec.app.presentation.screens.wallet

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.priletec.app.presentation.components.NearButton
import com.priletec.app.presentation.components.NearsIcon
import com.priletec.app.util.soles

/**
 * Recarga de Nears: un paquete o un monto propio, pago en el checkout de Mercado Pago (Custom Tab)
 * y vuelta por el deep link near://payment/<resultado>.
 */
@Composable
fun RechargeScreen(
    onNavigateBack: () -> Unit,
    viewModel: RechargeViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // true mientras el checkout está abierto fuera de la app.
    var enCheckout by remember { mutableStateOf(false) }

    LaunchedEffect(state.checkoutUrl) {
        state.checkoutUrl?.let { url ->
            CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build()
                .launchUrl(context, Uri.parse(url))
            enCheckout = true
            viewModel.onCheckoutUrlConsumed()
        }
    }

    // Al volver del checkout el pago queda en verificación hasta que el backend lo confirme.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            if (enCheckout) {
                enCheckout = false
                viewModel.onReturnedFromCheckout()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Recargar Nears") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            if (state.isPaymentPending) {
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Pago en verificación", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text("Tus Nears se acreditarán en tu billetera cuando Mercado Pago confirme el pago.")
                    }
                }
                NearButton("Entendido", {
                    viewModel.resetPaymentPending()
                    onNavigateBack()
                })
                return@Column
            }

            Text("Elige un paquete", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RECHARGE_PACKAGES.forEach { soles ->
                    FilterChip(
                        selected = !state.useCustomAmount && state.selectedSoles == soles,
                        onClick = { viewModel.selectPackage(soles) },
                        label = { Text("S/ $soles") }
                    )
                }
            }
            OutlinedTextField(
                value = state.customSolesInput,
                onValueChange = viewModel::onCustomSolesChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Otro monto (S/)") },
                supportingText = { Text("Mínimo S/ $MIN_SOLES.00") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true
            )
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Pagas ${soles(state.solesToPay)}")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Recibes ")
                        NearsIcon(size = 18.dp)
                        Text(" ${state.nearsAwarded} Nears", fontWeight = FontWeight.Bold)
                    }
                    Text(
                        "Incluye la comisión del 4% y 10 Nears fijos.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            NearButton(
                "Pagar con Mercado Pago",
                { viewModel.initiatePayment() },
                enabled = !state.isProcessing,
                isLoading = state.isProcessing
            )
        }
    }
}
