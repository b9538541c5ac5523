package com.priletec.app.presentation.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.priletec.app.presentation.components.NearButton

/**
 * Retiro de Nears a Yape o a una cuenta bancaria.
 */
@Composable
fun WithdrawScreen(
    onNavigateBack: () -> Unit,
    viewModel: WithdrawViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Retirar Nears") },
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
        if (state.isLoading) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            return@Scaffold
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (state.isSuccess) {
                Text("Solicitud de retiro enviada", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text("Te avisaremos cuando el pago se haya realizado.")
                NearButton("Volver a la billetera", onNavigateBack)
                return@Column
            }

            Text("Disponible: ${state.availableNears} Nears", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = state.nearsInput,
                onValueChange = viewModel::onNearsInputChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nears a retirar") },
                supportingText = { Text("Mínimo $WITHDRAW_MIN_NEARS Nears") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = state.selectedMethod == WithdrawMethod.YAPE,
                    onClick = { viewModel.onMethodSelected(WithdrawMethod.YAPE) },
                    label = { Text("Yape") }
                )
                FilterChip(
                    selected = state.selectedMethod == WithdrawMethod.BANK,
                    onClick = { viewModel.onMethodSelected(WithdrawMethod.BANK) },
                    label = { Text("Banco") }
                )
            }
            when (state.selectedMethod) {
                WithdrawMethod.YAPE -> {
                    OutlinedTextField(
                        value = state.phoneNumber,
                        onValueChange = viewModel::onPhoneNumberChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Número de Yape") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = state.accountHolderName,
                        onValueChange = viewModel::onAccountHolderNameChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Titular de Yape") },
                        singleLine = true
                    )
                }
                WithdrawMethod.BANK -> {
                    OutlinedTextField(
                        value = state.bankName,
                        onValueChange = viewModel::onBankNameChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Banco") },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = state.accountNumber,
                        onValueChange = viewModel::onAccountNumberChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Número de cuenta") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = state.bankAccountHolderName,
                        onValueChange = viewModel::onBankAccountHolderNameChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Titular de la cuenta") },
                        singleLine = true
                    )
                }
            }
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            NearButton(
                "Solicitar retiro",
                { viewModel.submit() },
                enabled = !state.isSubmitting,
                isLoading = state.isSubmitting
            )
        }
    }
}
