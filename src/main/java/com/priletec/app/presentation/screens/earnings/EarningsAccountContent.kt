/*
 * Draws a payout account form from EarningsState and sends every edit and the save tap to
 * EarningsViewModel. Each field and chip reads state.value, so Compose redraws the form whenever
 * that State changes. The selected account type decides which number field is shown, and both
 * number fields strip non-digits before passing text on.
 */
package com.priletec.app.presentation.screens.earnings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priletec.app.presentation.components.NearButton

// Payout account form: account type chips, the matching number field, holder name and save button.
@Composable
@OptIn(ExperimentalMaterial3Api::class)
internal fun ColumnScope.EarningsAccountContent(
    viewModel: EarningsViewModel,
    state: State<EarningsState>,
) {
    // The inner Column adds 16dp padding and a 10dp gap between the title, chips, fields and
    // button.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "Cuenta de cobro",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Selection is a plain string match on accountType, so a value other than "YAPE" or
            // "BANK_PE" leaves neither chip selected.
            FilterChip(
                selected = state.value.accountType == "YAPE",
                onClick = { viewModel.onAccountTypeChange("YAPE") },
                label = { Text("Yape") },
            )
            FilterChip(
                selected = state.value.accountType == "BANK_PE",
                onClick = { viewModel.onAccountTypeChange("BANK_PE") },
                label = { Text("Banco") },
            )
        }
        // Any accountType other than "YAPE" shows the CCI field, including "BANK_PE" and
        // unrecognised values.
        if (state.value.accountType == "YAPE") {
            // Pasting "987 654-321" reaches onYapePhoneChange as "987654321".
            OutlinedTextField(
                value = state.value.yapePhone,
                // Only digits are kept
                onValueChange = { viewModel.onYapePhoneChange(it.filter(Char::isDigit)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Número Yape") },
                singleLine = true,
            )
        } else {
            // The CCI field keeps its own bankCci value, so switching chips does not clear the
            // Yape number.
            OutlinedTextField(
                value = state.value.bankCci,
                // Only digits are kept
                onValueChange = { viewModel.onBankCciChange(it.filter(Char::isDigit)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("CCI") },
                singleLine = true,
            )
        }
        // The holder name is passed through unfiltered, so spaces and letters are kept.
        OutlinedTextField(
            value = state.value.holderName,
            onValueChange = viewModel::onHolderNameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Titular") },
            singleLine = true,
        )
        // The button's loading state follows isSavingAccount, and each tap calls saveAccount.
        NearButton(
            "Guardar cuenta",
            { viewModel.saveAccount() },
            isLoading = state.value.isSavingAccount,
        )
    }
}
