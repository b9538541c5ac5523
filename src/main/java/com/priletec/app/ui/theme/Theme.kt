/*
 * Supplies the app's Material 3 light theme: one colour scheme, built once for the file, is passed
 * to MaterialTheme around whatever the caller composes.
 */
package com.priletec.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.priletec.app.presentation.theme.NearOrange

/**
 * Primary and tertiary share the brand orange with white text on it; roles left unset keep
 * lightColorScheme's defaults.
 */
private val NearColors = lightColorScheme(
    primary = NearOrange,
    onPrimary = Color.White,
    secondary = Color(0xFF1F2937),
    onSecondary = Color.White,
    tertiary = NearOrange,
    onTertiary = Color.White
)

/** Tema de la app: Material 3 con el naranja de marca. */
@Composable
fun NearTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = NearColors, content = content)
}
