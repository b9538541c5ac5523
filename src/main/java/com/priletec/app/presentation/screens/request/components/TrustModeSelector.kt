package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.priletec.app.presentation.screens.request.TrustModeOption

/**
 * Chip con el modo de confianza elegido; al tocarlo se abre la lista de modos. Abrir y cerrar
 * pasa por [onToggle]; elegir un modo llama a [onTrustModeChange].
 */
@Composable
fun TrustModeSelector(
    trustMode: TrustModeOption,
    showDropdown: Boolean,
    onToggle: () -> Unit,
    onTrustModeChange: (TrustModeOption) -> Unit
) {
    Box {
        AssistChip(
            onClick = onToggle,
            label = { Text("Confianza: ${trustMode.displayName}") },
            leadingIcon = { Icon(Icons.Default.StarBorder, contentDescription = null) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
        )
        DropdownMenu(expanded = showDropdown, onDismissRequest = onToggle) {
            TrustModeOption.entries.forEach { opcion ->
                DropdownMenuItem(
                    text = { Text(opcion.displayName) },
                    onClick = { onTrustModeChange(opcion) }
                )
            }
        }
    }
}
