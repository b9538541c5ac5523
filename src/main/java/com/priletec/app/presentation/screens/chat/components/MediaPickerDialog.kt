/*
 * Asks where the media to send comes from and reports the choice through one of three callbacks;
 * it holds no state. Choosing an option calls only its callback, not onDismiss, and the dialog has
 * no confirm button. Closing it after a choice is up to the caller.
 */
package com.priletec.app.presentation.screens.chat.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Elegir de dónde sale la media: cámara, foto de la galería o video de la galería. */
@Composable
fun MediaPickerDialog(
    onDismiss: () -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onVideoGalleryClick: () -> Unit
) {
    // Both Cancelar and tapping outside the dialog call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Enviar foto o video") },
        text = {
            Column {
                MediaOption(Icons.Default.CameraAlt, "Tomar foto", onCameraClick)
                MediaOption(Icons.Default.Photo, "Elegir foto", onGalleryClick)
                MediaOption(Icons.Default.Videocam, "Elegir video", onVideoGalleryClick)
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}

/**
 * One full-width clickable row. clickable comes before padding, so the vertical padding is part of
 * the touch area.
 */
@Composable
private fun MediaOption(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.padding(end = 16.dp))
        Text(label)
    }
}
