/*
 * Drives the home screen through one HomeState flow that every method changes with copy-based
 * updates. On creation it starts two independent coroutines: one loads the user and then the
 * wallet, and the other loads NAVI results minus ids already stored as shown. Dismissing stores
 * the displayed ids so later loads skip them. Refresh reruns only the user and wallet load.
 */
package com.priletec.app.presentation.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priletec.app.data.local.preferences.TokenManager
import com.priletec.app.domain.repository.AuthRepository
import com.priletec.app.domain.repository.NaviRepository
import com.priletec.app.domain.repository.WalletRepository
import com.priletec.app.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val walletRepository: WalletRepository,
    private val naviRepository: NaviRepository,
    private val tokenManager: TokenManager,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state.asStateFlow()

    /**
     * The two loads run in separate coroutines and may finish in either order, but they write
     * disjoint fields.
     */
    init {
        loadUserData()
        loadNaviResults()
    }

    private fun loadNaviResults() {
        viewModelScope.launch {
            when (val result = naviRepository.getMyResults()) {
                is Resource.Success -> {
                    // Holds the ids saved by dismissNaviResults; for example, results 1, 2 and 3
                    // with shown {2} leave 1 and 3.
                    val shownIds = tokenManager.getShownNaviResults()
                    val newResults = (result.data ?: emptyList())
                        .filter { !shownIds.contains(it.id) }

                    // If nothing new remains, the previous list is kept rather than replaced with
                    // an empty one.
                    if (newResults.isNotEmpty()) {
                        _state.update { it.copy(naviResults = newResults) }
                    }
                }
                else -> { /* Тихо игнорируем ошибки */ }
            }
        }
    }

    fun dismissNaviResults() {
        // Ids are read before the list is cleared below, because the launched save may run after
        // that update.
        val ids = _state.value.naviResults.map { it.id }
        viewModelScope.launch {
            tokenManager.addShownNaviResults(ids)
        }
        _state.update { it.copy(naviResults = emptyList()) }
    }

    private fun loadUserData() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            
            when (val result = authRepository.getCurrentUser()) {
                is Resource.Success -> {
                    _state.update { it.copy(user = result.data) }
                }
                is Resource.Error -> {
                    // Only a user failure fills error, and this method never resets it.
                    _state.update { it.copy(error = result.message) }
                }
                is Resource.Loading -> {}
            }
            
            // The wallet request starts only after the user call returns, whatever its outcome.
            when (val result = walletRepository.getWallet()) {
                is Resource.Success -> {
                    _state.update { it.copy(wallet = result.data) }
                }
                is Resource.Error -> {}
                is Resource.Loading -> {}
            }
            
            _state.update { it.copy(isLoading = false) }
        }
    }

    fun onTabSelected(tab: HomeTab) {
        _state.update { it.copy(selectedTab = tab) }
    }

    /**
     * Only the repository is told to log out; the HomeState fields, including user, are left
     * unchanged.
     */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
        }
    }

    fun refresh() {
        loadUserData()
    }
}
