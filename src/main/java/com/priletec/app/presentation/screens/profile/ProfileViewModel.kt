/*
 * Backs the profile screen by holding one ProfileState in a StateFlow that the UI reads and only
 * this class writes, always through copy-based updates. Each action launches a coroutine in
 * viewModelScope and sets progress flags, data and messages on the state. Creation refreshes the
 * payments config, starts following its mode and then loads the user and wallet. Reviews and stats
 * load only when asked. Editing the profile uploads any new photo before the backend update, and a
 * failed upload stops the flow before that update.
 */
package com.priletec.app.presentation.screens.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.domain.repository.AuthRepository
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.CloudinaryService
import com.priletec.app.util.PaymentsConfigStore
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val walletRepository: WalletRepository,
    private val cloudinaryService: CloudinaryService,
    private val paymentsConfigStore: PaymentsConfigStore
) : ViewModel() {

    /**
     * Exposed read-only through state, so screens cannot change it and must call the methods
     * below.
     */
    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state.asStateFlow()

    /**
     * The observer is started before loadProfile, so isDirect already holds the store's current
     * value when the first load runs.
     */
    init {
        paymentsConfigStore.refresh()
        observarModoDePagos()
        loadProfile()
    }

    /**
     * isLoading stays true through both repository calls and is cleared only at the end. A failed
     * user fetch sets errorMessage but the wallet is still requested. A wallet failure is ignored
     * and leaves the previous wallet in place.
     */
    fun loadProfile() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            when (val r = authRepository.getCurrentUser()) {
                is Resource.Success -> _state.update { it.copy(user = r.data) }
                is Resource.Error   -> _state.update { it.copy(errorMessage = r.message) }
                else -> {}
            }
            // Cargar wallet también
            when (val wr = walletRepository.getWallet()) {
                is Resource.Success -> _state.update { it.copy(wallet = wr.data) }
                else -> { /* No bloqueamos el flujo por esto */ }
            }
            _state.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Null data becomes an empty list. A failure keeps whatever reviews were already in state.
     */
    fun loadReviews() {
        viewModelScope.launch {
            when (val r = authRepository.getMyReviews()) {
                is Resource.Success -> _state.update { it.copy(reviews = r.data ?: emptyList()) }
                else -> {}
            }
        }
    }

    /** Carga las estadísticas: servicios completados como creador y como respondedor. */
    fun loadStats() {
        viewModelScope.launch {
            when (val r = authRepository.getMyStats()) {
                is Resource.Success -> {
                    // Each missing key falls back to 0L, so a map holding only
                    // completedAsRequester=3 yields 3 and 0.
                    val m = r.data ?: emptyMap()
                    _state.update {
                        it.copy(
                            completedAsRequester = m["completedAsRequester"] ?: 0L,
                            completedAsResponder = m["completedAsResponder"] ?: 0L
                        )
                    }
                }
                else -> { /* No bloqueamos el perfil por esto. */ }
            }
        }
    }

    /**
     * Plain flag setters for sheets, dialogs and one-shot messages. The UI clears a message after
     * showing it so it does not appear twice.
     */
    fun showEditSheet()    = _state.update { it.copy(showEditSheet = true) }
    fun hideEditSheet()    = _state.update { it.copy(showEditSheet = false) }
    fun showPasswordDialog() = _state.update { it.copy(showPasswordDialog = true) }
    fun hidePasswordDialog() = _state.update { it.copy(showPasswordDialog = false) }
    fun clearSuccess()     = _state.update { it.copy(successMessage = null) }
    fun clearError()       = _state.update { it.copy(errorMessage = null) }

    fun updateProfile(fullName: String, photoUri: Uri?) {
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true) }

            // 1. Si hay nueva foto, subir a Cloudinary
            var newPhotoUrl: String? = null
            // When there is no new photo the upload step is skipped and isUploadingPhoto is never
            // set.
            if (photoUri != null) {
                _state.update { it.copy(isUploadingPhoto = true) }
                val uploadResult = cloudinaryService.uploadImage(photoUri)
                if (uploadResult.isSuccess) {
                    newPhotoUrl = uploadResult.getOrThrow().url
                } else {
                    // Both progress flags are reset here because returning skips the backend
                    // update and every later reset.
                    _state.update { it.copy(isUploadingPhoto = false, isSaving = false, errorMessage = "Error al subir la foto") }
                    return@launch
                }
                _state.update { it.copy(isUploadingPhoto = false) }
            }

            // 2. Actualizar perfil en backend
            val nameToSend = fullName.trim().ifEmpty { null }
            // Without a new upload the current photo URL is sent again, so the update still
            // carries the existing photo.
            val photoUrlToSend = newPhotoUrl ?: _state.value.user?.profilePhotoUrl

            when (val result = authRepository.updateProfile(
                fullName = nameToSend,
                profilePhotoUrl = photoUrlToSend
            )) {
                is Resource.Success -> _state.update {
                    it.copy(
                        isSaving = false,
                        user = result.data,
                        showEditSheet = false,
                        successMessage = "Perfil actualizado correctamente"
                    )
                }
                is Resource.Error -> _state.update {
                    it.copy(isSaving = false, errorMessage = result.message)
                }
                else -> _state.update { it.copy(isSaving = false) }
            }
        }
    }

    /**
     * Only success closes the dialog. An error leaves it open with errorMessage set.
     */
    fun changePassword(currentPassword: String, newPassword: String) {
        viewModelScope.launch {
            _state.update { it.copy(isChangingPassword = true) }
            when (val result = authRepository.changePassword(currentPassword, newPassword)) {
                is Resource.Success -> _state.update {
                    it.copy(
                        isChangingPassword = false,
                        showPasswordDialog = false,
                        successMessage = "Contraseña actualizada correctamente"
                    )
                }
                is Resource.Error -> _state.update {
                    it.copy(isChangingPassword = false, errorMessage = result.message)
                }
                else -> _state.update { it.copy(isChangingPassword = false) }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            _state.update { it.copy(isLoggingOut = true) }
            authRepository.logout()
            // The result of logout is not inspected, so isLoggedOut becomes true once the call
            // returns.
            _state.update { it.copy(isLoggingOut = false, isLoggedOut = true) }
        }
    }

    /**
     * Mantiene `isDirect` al día con PaymentsConfigStore.
     */
    private fun observarModoDePagos() {
        // Valor inicial, por si el refresh aún no resolvió al crear el VM.
        _state.update { it.copy(isDirect = paymentsConfigStore.isDirect) }
        viewModelScope.launch {
            // The emitted value is ignored, and each emission re-reads
            // paymentsConfigStore.isDirect instead.
            paymentsConfigStore.config.collect {
                _state.update { st -> st.copy(isDirect = paymentsConfigStore.isDirect) }
            }
        }
    }
}
