/*
 * Exposes the stored permanent-location preference to the settings screen as a StateFlow and
 * writes changes back through TokenManager. Reading shares one upstream collection while the
 * screen observes it, keeping it alive five seconds after the last collector leaves.
 */
package com.priletec.app.presentation.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.data.local.preferences.TokenManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * Stored "permanent location" preference; treated as enabled until the
     * stored value is loaded.
     */
    val permanentLocation: StateFlow<Boolean> = tokenManager.permanentLocation
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    fun setPermanentLocation(enabled: Boolean) {
        // The write runs in viewModelScope, so it is cancelled if the ViewModel is cleared first.
        // The screen sees the change only when tokenManager.permanentLocation emits it.
        viewModelScope.launch {
            tokenManager.setPermanentLocation(enabled)
        }
    }
}
