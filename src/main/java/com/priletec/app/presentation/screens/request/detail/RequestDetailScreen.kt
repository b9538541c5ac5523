package com.priletec.app.presentation.screens.request.detail

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.priletec.app.domain.model.Request
import com.priletec.app.domain.model.RequestStatus
import com.priletec.app.presentation.components.NearButton
import com.priletec.app.presentation.components.NearsIcon
import com.priletec.app.presentation.screens.request.components.formatearDuracion
import com.priletec.app.util.soles

/**
 * Detalle de una request. Quien la ve sin ser parte puede aceptarla; quien la aceptó captura las
 * fotos y las entrega (o abandona); quien la creó confirma o rechaza la entrega, la cancela o
 * continúa el pago pendiente.
 */
@Composable
fun RequestDetailScreen(
    onNavigateBack: () -> Unit,
    onNavigateToChat: (String) -> Unit,
    viewModel: RequestDetailViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    LaunchedEffect(state.shouldNavigateBack) {
        if (state.shouldNavigateBack) onNavigateBack()
    }

    // Pago pendiente: el checkout se abre en un Custom Tab y vuelve por el deep link.
    LaunchedEffect(state.checkoutUrl) {
        state.checkoutUrl?.let { url ->
            CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(context, Uri.parse(url))
            viewModel.clearCheckoutUrl()
        }
    }

    LaunchedEffect(state.errorMessage) {
        state.errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // Paso de captura de fotos: ocupa la pantalla hasta enviar o cerrar.
    if (state.showCameraScreen) {
        BackHandler { viewModel.hideCameraScreen() }
        PhotoCaptureScreen(
            photos = state.capturedPhotos,
            isDelivering = state.isDelivering,
            uploadProgress = state.uploadProgress,
            onPhotoTaken = viewModel::addCapturedPhoto,
            onRemovePhoto = viewModel::removeCapturedPhoto,
            onClearPhotos = viewModel::clearCapturedPhotos,
            onDeliver = viewModel::deliverContent,
            onClose = viewModel::hideCameraScreen,
            snackbarHostState = snackbarHostState
        )
        return
    }

    DetailDialogs(state, viewModel)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Detalle de la request") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        val request = state.request
        if (request == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                if (state.isLoading) CircularProgressIndicator()
                else TextButton(onClick = viewModel::loadRequest) { Text("Reintentar") }
            }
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
            RequestInfo(request, state.distanceMeters)
            if (request.media.isNotEmpty() && (state.isCurrentUserRequester || state.isCurrentUserResponder)) {
                Text("Contenido entregado", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                request.media.forEach { media ->
                    AsyncImage(
                        model = media.url,
                        contentDescription = "Foto entregada",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp))
                    )
                }
            }
            if (state.deliveryRejected) {
                Text("Rechazaste la entrega.", color = MaterialTheme.colorScheme.error)
            }
            DetailActions(request, state, viewModel, onNavigateToChat)
        }
    }
}

@Composable
private fun RequestInfo(request: Request, distanceMeters: Int?) {
    Text(request.description, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    Text("Estado: ${estadoLegible(request.status)}", style = MaterialTheme.typography.bodyMedium)
    Row(verticalAlignment = Alignment.CenterVertically) {
        val pen = request.rewardPen
        if (pen == null) {
            NearsIcon(size = 18.dp)
            Spacer(Modifier.width(4.dp))
        }
        Text(
            text = if (pen != null) soles(pen) else "${request.rewardNears} Nears",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(request.locationAddress, style = MaterialTheme.typography.bodySmall)
    }
    distanceMeters?.let {
        Text("Estás a $it m del punto", style = MaterialTheme.typography.bodySmall)
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Schedule, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Duración: ${formatearDuracion(request.maxDurationMinutes)}", style = MaterialTheme.typography.bodySmall)
    }
    Text("Solicitada por ${request.requester.displayName}", style = MaterialTheme.typography.bodySmall)
    request.responder?.let {
        Text("Aceptada por ${it.displayName}", style = MaterialTheme.typography.bodySmall)
    }
}

private fun estadoLegible(status: RequestStatus): String = when (status) {
    RequestStatus.PENDING_PAYMENT -> "Esperando pago"
    RequestStatus.PENDING -> "Esperando que alguien acepte"
    RequestStatus.ACCEPTED -> "Aceptada"
    RequestStatus.DELIVERED -> "Contenido entregado"
    RequestStatus.COMPLETED -> "Completada"
    RequestStatus.CANCELLED -> "Cancelada"
    RequestStatus.EXPIRED -> "Expirada"
    RequestStatus.DISPUTED -> "En disputa"
}

@Composable
private fun DetailActions(
    request: Request,
    state: RequestDetailState,
    viewModel: RequestDetailViewModel,
    onNavigateToChat: (String) -> Unit
) {
    val esParte = state.isCurrentUserRequester || state.isCurrentUserResponder
    when {
        // Quien no es parte puede aceptar una request abierta.
        !esParte && request.status == RequestStatus.PENDING ->
            NearButton(text = "Aceptar request", onClick = viewModel::showAcceptConfirmDialog, isLoading = state.isAccepting)

        state.isCurrentUserResponder && request.status == RequestStatus.ACCEPTED -> {
            NearButton(text = "Capturar fotos", onClick = viewModel::showCameraScreen)
            OutlinedButton(onClick = viewModel::abortAcceptedRequest, modifier = Modifier.fillMaxWidth()) {
                Text("Abandonar request")
            }
        }

        state.isCurrentUserRequester && request.status == RequestStatus.PENDING_PAYMENT -> {
            NearButton(text = "Continuar pago", onClick = viewModel::resumeCheckout, isLoading = state.isCheckoutLoading)
            OutlinedButton(onClick = viewModel::showCancelRequestDialog, modifier = Modifier.fillMaxWidth()) {
                Text("Cancelar request")
            }
        }

        state.isCurrentUserRequester && request.status == RequestStatus.DELIVERED -> {
            NearButton(text = "Confirmar entrega", onClick = viewModel::showConfirmDeliveryDialog, isLoading = state.isLoading)
            OutlinedButton(onClick = viewModel::showRejectDialog, modifier = Modifier.fillMaxWidth()) {
                Text("Rechazar entrega")
            }
        }

        state.isCurrentUserRequester &&
            (request.status == RequestStatus.PENDING || request.status == RequestStatus.ACCEPTED) ->
            OutlinedButton(onClick = viewModel::showCancelRequestDialog, modifier = Modifier.fillMaxWidth()) {
                Text("Cancelar request")
            }
    }
    if (esParte && request.responder != null &&
        (request.status == RequestStatus.ACCEPTED || request.status == RequestStatus.DELIVERED)
    ) {
        TextButton(onClick = { onNavigateToChat(request.id) }) { Text("Abrir chat") }
    }
}

private val MOTIVOS_DE_RECHAZO = listOf(
    "La foto está borrosa",
    "No es el lugar pedido",
    "No muestra lo que pedí"
)

@Composable
private fun DetailDialogs(state: RequestDetailState, viewModel: RequestDetailViewModel) {
    if (state.showAcceptConfirmDialog) {
        AlertDialog(
            onDismissRequest = viewModel::hideAcceptConfirmDialog,
            title = { Text("¿Aceptar esta request?") },
            text = { Text("Tendrás que ir al punto y enviar las fotos antes de que venza.") },
            confirmButton = { TextButton(onClick = viewModel::acceptRequest) { Text("Aceptar") } },
            dismissButton = { TextButton(onClick = viewModel::hideAcceptConfirmDialog) { Text("Cancelar") } }
        )
    }
    if (state.showDeliverSuccessDialog) {
        AlertDialog(
            onDismissRequest = viewModel::hideDeliverSuccessDialog,
            title = { Text("¡Contenido enviado!") },
            text = { Text("El solicitante revisará tus fotos.") },
            confirmButton = { TextButton(onClick = viewModel::hideDeliverSuccessDialog) { Text("Entendido") } }
        )
    }
    if (state.showConfirmDeliveryDialog) {
        AlertDialog(
            onDismissRequest = viewModel::hideConfirmDeliveryDialog,
            title = { Text("¿Confirmar la entrega?") },
            text = { Text("Se liberará el pago a quien respondió.") },
            confirmButton = { TextButton(onClick = viewModel::confirmDelivery) { Text("Confirmar") } },
            dismissButton = { TextButton(onClick = viewModel::hideConfirmDeliveryDialog) { Text("Cancelar") } }
        )
    }
    if (state.showRejectDialog) {
        // El motivo se elige de una lista corta; se envía tal cual al rechazar.
        AlertDialog(
            onDismissRequest = viewModel::hideRejectDialog,
            title = { Text("¿Por qué rechazas la entrega?") },
            text = {
                Column {
                    MOTIVOS_DE_RECHAZO.forEach { motivo ->
                        TextButton(onClick = { viewModel.rejectDeliveryWithReason(motivo) }) { Text(motivo) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = viewModel::hideRejectDialog) { Text("Cancelar") } }
        )
    }
    if (state.showCancelRequestDialog) {
        // Una request aceptada se cancela con cancelAcceptedRequest (recarga); una sin aceptar,
        // con cancelRequest (y se vuelve atrás).
        val aceptada = state.request?.status == RequestStatus.ACCEPTED
        AlertDialog(
            onDismissRequest = viewModel::hideCancelRequestDialog,
            title = { Text("¿Cancelar la request?") },
            confirmButton = {
                TextButton(onClick = {
                    if (aceptada) {
                        viewModel.cancelAcceptedRequest()
                    } else {
                        viewModel.hideCancelRequestDialog()
                        viewModel.cancelRequest(null)
                    }
                }) { Text("Sí, cancelar") }
            },
            dismissButton = { TextButton(onClick = viewModel::hideCancelRequestDialog) { Text("No") } }
        )
    }
}
