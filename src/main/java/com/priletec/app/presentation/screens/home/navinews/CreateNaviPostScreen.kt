/*
 * Collects a photo, a description and a visibility choice for a new NaviNews post, and hands each
 * edit to CreateNaviPostViewModel, whose state this screen only renders. The photo comes from the
 * system camera once the CAMERA permission is found granted or has been requested. The target Uri
 * is kept in saved state while the camera runs and goes to the ViewModel only on success. Paid
 * posts add a pay model and either a Play price tier in direct mode or a Nears slider. Submitting
 * goes through publish(); the screen navigates back once published turns true and shows errors as
 * a snackbar before clearing them.
 */
package com.priletec.app.presentation.screens.home.navinews

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.priletec.app.domain.model.NaviPayModel
import com.priletec.app.presentation.components.NearButton
import com.priletec.app.presentation.screens.chat.createTempCameraUri
import com.priletec.app.util.soles
import kotlin.math.roundToInt

/**
 * Crear una publicación NaviNews: foto tomada con la cámara, descripción, gratis o de pago
 * (Nears por vista, o un tramo de precio en modo de pago directo). Se publica en la ubicación
 * actual y, al terminar, vuelve atrás.
 */
@Composable
fun CreateNaviPostScreen(
    onNavigateBack: () -> Unit,
    viewModel: CreateNaviPostViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    // La cámara solo devuelve si tuvo éxito; la foto queda en la URI que se le pasó.
    var pendingUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // A false success, from a cancel or a failure, leaves the current photo unchanged. pendingUri
    // is saveable, so the Uri survives if the activity is recreated while the camera app is open.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = pendingUri
        if (success && uri != null) viewModel.setPhoto(uri)
    }
    // Whatever Uri the helper passes to the lambda becomes pendingUri. A null return from the
    // helper skips the launch.
    val launchCamera = { createTempCameraUri(context) { pendingUri = it }?.let(cameraLauncher::launch) }
    // A granted permission launches the camera right away. A denial does nothing further and shows
    // no message.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera()
    }
    // The permission is checked first, so the system prompt appears only when CAMERA is not yet
    // granted.
    val takePhoto: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // The effect is keyed on published, so it acts once when the flag turns true and leaves the
    // screen through onNavigateBack.
    LaunchedEffect(state.published) {
        if (state.published) onNavigateBack()
    }
    // Shows the error and then clears it to null, so the same error text arriving again is shown
    // again.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Nueva publicación") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Cerrar")
                    }
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // Tapping the area takes or retakes the photo. It is disabled while publishing, so the
            // photo cannot change during a publish.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(enabled = !state.isPublishing, onClick = takePhoto),
                contentAlignment = Alignment.Center,
            ) {
                val photo = state.photoUri
                if (photo != null) {
                    AsyncImage(
                        model = photo,
                        contentDescription = "Foto",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.PhotoCamera, contentDescription = null, modifier = Modifier.size(40.dp))
                        Text("Tomar foto")
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            // The counter only displays the length against 280. This field does not cut longer
            // text.
            OutlinedTextField(
                value = state.description,
                onValueChange = viewModel::onDescriptionChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Descripción") },
                placeholder = { Text("¿Qué está pasando aquí?") },
                supportingText = { Text("${state.description.length}/280") },
                minLines = 2,
            )

            Spacer(Modifier.height(12.dp))
            Text("¿Quién puede verla?", fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The two chips are mutually exclusive views of isFree; each tap sends the chosen
                // value to setFree.
                FilterChip(selected = state.isFree, onClick = { viewModel.setFree(true) }, label = { Text("Gratis") })
                FilterChip(selected = !state.isFree, onClick = { viewModel.setFree(false) }, label = { Text("De pago") })
            }

            // The pay model and price controls appear only for paid posts.
            if (!state.isFree) {
                Spacer(Modifier.height(8.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = state.payModel == NaviPayModel.PER_VIEW,
                        onClick = { viewModel.setPayModel(NaviPayModel.PER_VIEW) },
                        label = { Text("Pago por vista") },
                    )
                    FilterChip(
                        selected = state.payModel == NaviPayModel.UNLOCK_ALL,
                        onClick = { viewModel.setPayModel(NaviPayModel.UNLOCK_ALL) },
                        label = { Text("Desbloqueo único") },
                    )
                }
                Spacer(Modifier.height(8.dp))
                // En modo directo se elige un tramo de precio (Play); si no, un precio en Nears.
                if (state.isDirect) {
                    Text("Precio para ver la publicación", fontWeight = FontWeight.SemiBold)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Loaded tiers map each level to a soles label. With no tiers loaded,
                        // levels 1 to 5 get the placeholder labels "Tramo 1" to "Tramo 5", so a
                        // tier can still be picked.
                        val tiers = state.tiers.map { it.level to soles(it.pricePen) }
                            .ifEmpty { (1..5).map { it to "Tramo $it" } }
                        tiers.forEach { (level, label) ->
                            FilterChip(
                                selected = state.priceTier == level,
                                onClick = { viewModel.setPriceTier(level) },
                                label = { Text(label) },
                            )
                        }
                    }
                } else {
                    Text("Precio: ${state.price} Nears", fontWeight = FontWeight.SemiBold)
                    // The slider has no steps, so it moves continuously over 1..100. The ViewModel
                    // gets the rounded value, for example 37.6 becomes 38.
                    Slider(
                        value = state.price.toFloat(),
                        onValueChange = { viewModel.setPrice(it.roundToInt()) },
                        valueRange = 1f..100f,
                    )
                }
            }

            Spacer(Modifier.height(8.dp))
            // This notice is fixed text. Neither the location nor the 24-hour span is chosen on
            // this screen.
            Text(
                "Se publicará en tu ubicación actual y dura 24 horas.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(20.dp))
            // While isPublishing is true, the label changes and the button shows its loading
            // state.
            NearButton(
                text = if (state.isPublishing) "Publicando..." else "Publicar",
                onClick = { viewModel.publish() },
                isLoading = state.isPublishing,
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}
