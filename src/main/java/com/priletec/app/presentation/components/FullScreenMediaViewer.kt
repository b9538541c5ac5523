/*
 * Shows one remote image or video in a full-screen dialog with a close button in the top-right
 * corner. Videos use a platform VideoView embedded through AndroidView and stopped when the view
 * leaves composition; every other type loads through Coil's AsyncImage. Both the close button and
 * a dismiss request call onDismiss, so the caller decides when the dialog goes away.
 */
package com.priletec.app.presentation.components

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

/** Muestra una imagen o un video ("IMAGE" / "VIDEO") a pantalla completa sobre fondo negro. */
@Composable
fun FullScreenMediaViewer(
    mediaUrl: String,
    mediaType: String,
    onDismiss: () -> Unit
) {
    // usePlatformDefaultWidth = false lets the dialog fill the screen instead of the platform's
    // narrower default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            // Only the exact string "VIDEO" plays as video; any other value, including "video" in
            // lower case, falls through to the image branch.
            if (mediaType == "VIDEO") {
                AndroidView(
                    factory = { context ->
                        VideoView(context).apply {
                            // The controller is anchored to this VideoView so its playback bar
                            // appears over the video; playback starts once the stream is prepared,
                            // not when the URI is set.
                            setMediaController(MediaController(context).also { it.setAnchorView(this) })
                            setVideoURI(Uri.parse(mediaUrl))
                            setOnPreparedListener { start() }
                        }
                    },
                    onRelease = { it.stopPlayback() },
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // ContentScale.Fit keeps the whole image visible at its aspect ratio, with black
                // bars from the Box background filling the rest.
                AsyncImage(
                    model = mediaUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Declared after the media in the Box, so it draws above the video or image.
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)) {
                Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White)
            }
        }
    }
}
