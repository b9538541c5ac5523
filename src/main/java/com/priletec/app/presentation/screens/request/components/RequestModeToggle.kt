package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.priletec.app.presentation.screens.request.RequestScreenMode

/** Selector Crear / Buscar de la pantalla de requests. */
@Composable
fun RequestModeToggle(
    currentMode: RequestScreenMode,
    onModeChange: (RequestScreenMode) -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        shape = RoundedCornerShape(50),
        color = MaterialTheme.colorScheme.surfaceVariant,
        modifier = modifier
    ) {
        Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            listOf(RequestScreenMode.CREATE to "Crear", RequestScreenMode.SEARCH to "Buscar").forEach { (modo, texto) ->
                val elegido = modo == currentMode
                Surface(
                    onClick = { onModeChange(modo) },
                    shape = RoundedCornerShape(50),
                    color = if (elegido) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = texto,
                        textAlign = TextAlign.Center,
                        fontWeight = if (elegido) FontWeight.Bold else FontWeight.Normal,
                        color = if (elegido) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                }
            }
        }
    }
}
