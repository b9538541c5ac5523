/*
 * Renders the signed-in user's profile from ProfileViewModel state in one LazyColumn: a header, a
 * card with the balance and completion counts, navigation and action buttons, then the received
 * reviews. Buttons call view model methods, and the view model answers by changing state flags
 * that this screen turns into a sheet, a dialog, snackbars or the logout callback. Reviews and
 * stats are requested once the screen is composed, and the links shown depend on isDirect.
 */
package com.priletec.app.presentation.screens.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.priletec.app.domain.model.UserReview
import com.priletec.app.presentation.components.NearButton
import com.priletec.app.util.toStarsString

/**
 * Navigation is left to the caller through the callbacks; onLogout runs only after the view model
 * sets isLoggedOut, not when the button is tapped.
 */
@Composable
fun ProfileScreen(
    onNavigateToWallet: () -> Unit,
    onNavigateToCards: () -> Unit,
    onNavigateToEarnings: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onLogout: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Every emission of viewModel.state recomposes the screen and the private composables below,
    // which all read this same state.
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // init loads only the user and wallet; reviews and stats are loaded by the screen.
    LaunchedEffect(Unit) {
        // A Unit key runs this once each time the screen enters composition, not on recomposition,
        // so returning to the screen requests reviews and stats again.
        viewModel.loadReviews()
        viewModel.loadStats()
    }
    LaunchedEffect(state.isLoggedOut) {
        // This also fires when isLoggedOut is already true as the screen is composed.
        if (state.isLoggedOut) onLogout()
    }
    // showSnackbar suspends until the snackbar is gone, so clearError runs only afterwards; a new
    // message cancels this coroutine and skips that clear.
    LaunchedEffect(state.errorMessage) {
        state.errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    // Success and error messages share one SnackbarHostState, which shows one snackbar at a time,
    // so when both are set the second waits for the first.
    LaunchedEffect(state.successMessage) {
        state.successMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearSuccess()
        }
    }

    // Both are composed only while their flags are true; hiding one drops its remembered fields,
    // so reopening starts from the current user data and empty password fields.
    if (state.showEditSheet) EditProfileSheet(state, viewModel)
    if (state.showPasswordDialog) ChangePasswordDialog(state, viewModel)

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item { ProfileHeader(state) }
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        // The balance line waits for the wallet; the two completion counts are
                        // shown even before it arrives.
                        state.wallet?.let {
                            Text("Saldo: ${it.totalNears} Nears", style = MaterialTheme.typography.titleMedium)
                        }
                        Text("Completados como creador: ${state.completedAsRequester}")
                        Text("Completados como respondedor: ${state.completedAsResponder}")
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // In DIRECT mode payments go by card and earnings, so there is no wallet link.
                    if (state.isDirect) {
                        ProfileLink("Mis tarjetas", onNavigateToCards)
                        ProfileLink("Mis ganancias", onNavigateToEarnings)
                    } else {
                        ProfileLink("Mi billetera", onNavigateToWallet)
                    }
                    // These two buttons only set view model flags; what they open is drawn by the
                    // flag checks above the Scaffold.
                    ProfileLink("Editar perfil", viewModel::showEditSheet)
                    ProfileLink("Cambiar contraseña", viewModel::showPasswordDialog)
                    ProfileLink("Configuración", onNavigateToSettings)
                    // The button's loading state follows isLoggingOut.
                    NearButton("Cerrar sesión", viewModel::logout, isLoading = state.isLoggingOut)
                }
            }
            item { Text("Reseñas", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
            // The placeholder line appears only for an empty list, and items adds no rows then.
            if (state.reviews.isEmpty()) item { Text("Aún no tienes reseñas") }
            items(state.reviews) { review -> ReviewItem(review) }
        }
    }
}

@Composable
private fun ProfileHeader(state: ProfileState) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        val photo = state.user?.profilePhotoUrl
        if (photo != null) {
            AsyncImage(
                model = photo,
                contentDescription = "Foto de perfil",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(72.dp).clip(CircleShape)
            )
        } else {
            Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(72.dp))
        }
        Column {
            // The spinner shows only while loading with no user yet, so a reload after the user is
            // known keeps showing the old details instead.
            if (state.isLoading && state.user == null) CircularProgressIndicator()
            state.user?.let { user ->
                Text(user.displayName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // The email line is left out when email is null.
                user.email?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // Shows the stars, then the number of ratings received in parentheses.
                Text("★ ${user.reputationStars.toStarsString()} (${user.totalRatingsReceived})")
            }
        }
    }
}

@Composable
private fun ProfileLink(label: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(label) }
}

/**
 * An anonymous review shows "Anónimo" instead of the reviewer's name; the comment line is omitted
 * when null.
 */
@Composable
private fun ReviewItem(review: UserReview) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(
                if (review.isAnonymous) "Anónimo" else review.reviewerName,
                fontWeight = FontWeight.SemiBold
            )
            Text("★ ${review.rating.toStarsString()}")
            review.comment?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/**
 * Lets the user edit the full name and pick a new photo, then passes both to updateProfile;
 * dismissing the sheet calls hideEditSheet.
 */
@Composable
private fun EditProfileSheet(state: ProfileState, viewModel: ProfileViewModel) {
    // Seeded from fullName once while the sheet is composed; later changes to state.user do not
    // overwrite what has been typed.
    var name by remember { mutableStateOf(state.user?.fullName.orEmpty()) }
    var photoUri by remember { mutableStateOf<Uri?>(null) }
    // Only images can be picked; a cancelled pick returns null and keeps the previous choice, so
    // photoUri is null only if nothing was ever picked.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) photoUri = uri
    }
    ModalBottomSheet(onDismissRequest = viewModel::hideEditSheet) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Editar perfil", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Nombre completo") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedButton(
                onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (photoUri == null) "Cambiar foto" else "Foto seleccionada") }
            // The label reads "Subiendo foto..." while isUploadingPhoto is set, and the spinner
            // follows isSaving; the name is sent as typed, and photoUri may be null.
            NearButton(
                if (state.isUploadingPhoto) "Subiendo foto..." else "Guardar",
                { viewModel.updateProfile(name, photoUri) },
                isLoading = state.isSaving
            )
        }
    }
}

/**
 * Both fields are local and passed as typed to changePassword; the confirm button is disabled
 * while isChangingPassword is set, so it cannot be tapped again meanwhile.
 */
@Composable
private fun ChangePasswordDialog(state: ProfileState, viewModel: ProfileViewModel) {
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = viewModel::hidePasswordDialog,
        title = { Text("Cambiar contraseña") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = current, onValueChange = { current = it },
                    label = { Text("Contraseña actual") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
                OutlinedTextField(
                    value = new, onValueChange = { new = it },
                    label = { Text("Nueva contraseña") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { viewModel.changePassword(current, new) },
                enabled = !state.isChangingPassword
            ) { Text("Cambiar") }
        },
        dismissButton = { TextButton(onClick = viewModel::hidePasswordDialog) { Text("Cancelar") } }
    )
}
