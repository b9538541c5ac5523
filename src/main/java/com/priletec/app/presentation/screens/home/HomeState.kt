/*
 * Immutable snapshot of the home screen, holding the profile, wallet, loading and error flags, the
 * selected tab and pending NAVI results.
 */
package com.priletec.app.presentation.screens.home

import com.priletec.app.domain.model.NaviPostResult
import com.priletec.app.domain.model.User
import com.priletec.app.domain.model.Wallet

data class HomeState(
    val user: User? = null,
    val wallet: Wallet? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val selectedTab: HomeTab = HomeTab.ALL,
    val naviResults: List<NaviPostResult> = emptyList(),  // Результаты размещения NAVI
)
