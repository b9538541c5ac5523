package com.priletec.app.presentation.screens.request.detail

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.priletec.app.presentation.components.NearButton
import com.priletec.app.presentation.screens.chat.createTempCameraUri

/** Máximo de fotos por entrega (RequestDetailViewModel.addCapturedPhoto). */
internal const val MAX_FOTOS = 3

/**
 * Paso de captura: la cámara del sistema (TakePicture) escribe cada foto en un archivo propio del
 * caché, compartido por el FileProvider de la app; las fotos tomadas se listan y se envían juntas.
 */
@Composable
fun PhotoCaptureScreen(
    photos: List<Uri>,
    isDelivering: Boolean,
    uploadProgress: Float,
    onPhotoTaken: (Uri) -> Unit,
    onRemovePhoto: (Uri) -> Unit,
    onClearPhotos: () -> Unit,
    onDeliver: () -> Unit,
    onClose: () -> Unit,
    snackbarHostState: SnackbarHostState
) {
    val context = LocalContext.current
    // TakePicture solo devuelve un Boolean: la URI del archivo se guarda antes de lanzar.
    var pendiente by rememberSaveable { mutableStateOf<Uri?>(null) }

    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = pendiente
        if (ok && uri != null) onPhotoTaken(uri)
        pendiente = null
    }
    val lanzar = { createTempCameraUri(context) { pendiente = it }?.let(camara::launch) }
    val permiso = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) lanzar()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Capturar fotos (${photos.size}/$MAX_FOTOS)") },
                navigationIcon = {
                    IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Cerrar") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                photos.forEach { uri ->
                    Box {
                        AsyncImage(
                            model = uri,
                            contentDescription = "Foto capturada",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(100.dp).clip(RoundedCornerShape(10.dp))
                        )
                        IconButton(
                            onClick = { onRemovePhoto(uri) },
                            modifier = Modifier.align(Alignment.TopEnd).size(28.dp)
                        ) { Icon(Icons.Default.Close, contentDescription = "Quitar foto") }
                    }
                }
            }
            if (photos.isEmpty()) {
                Text(
                    "Toma hasta $MAX_FOTOS fotos del lugar. Debes estar cerca del punto para enviarlas.",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            OutlinedButton(
                onClick = {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        lanzar()
                    } else {
                        permiso.launch(Manifest.permission.CAMERA)
                    }
                },
                enabled = photos.size < MAX_FOTOS && !isDelivering,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Tomar foto") }
            if (photos.isNotEmpty()) {
                TextButton(onClick = onClearPhotos, enabled = !isDelivering) { Text("Borrar todas") }
            }
            if (isDelivering) {
                LinearProgressIndicator(progress = { uploadProgress }, modifier = Modifier.fillMaxWidth())
            }
            NearButton(
                text = "Enviar ${photos.size} foto${if (photos.size != 1) "s" else ""}",
                onClick = onDeliver,
                isLoading = isDelivering
            )
        }
    }
}
