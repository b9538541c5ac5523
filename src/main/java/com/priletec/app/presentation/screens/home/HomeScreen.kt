/*
 * Renders the home screen from HomeViewModel state: a results dialog, then a column holding a top
 * bar, a tab row and a content area whose layout follows the selected tab. Data flows one way:
 * state comes down from the view model, while tab taps and dialog dismissals go back through its
 * onTabSelected and dismissNaviResults. Navigation is handed to caller lambdas that default to
 * doing nothing.
 */
package com.priletec.app.presentation.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.priletec.app.presentation.screens.home.components.ABTrustSection
import com.priletec.app.presentation.screens.home.components.HomeTabs
import com.priletec.app.presentation.screens.home.components.HomeTopBar
import com.priletec.app.presentation.screens.home.components.NaviNewsSection
import com.priletec.app.presentation.screens.home.components.NaviResultsDialog

@Composable
fun HomeScreen(
  onNavigateToProfile: () -> Unit = {},
  onNavigateToMessages: () -> Unit = {},
  onNavigateToMap: () -> Unit = {},
  onNavigateToWallet: () -> Unit = {},
  onNavigateToCreateNaviPost: () -> Unit = {},
  onNavigateToCreateABQuestion: () -> Unit = {},
  viewModel: HomeViewModel = hiltViewModel(),
) {
  // collectAsState recomposes this screen whenever the view model emits a new state.
  val state by viewModel.state.collectAsState()

  // Navi result popups
  NaviResultsDialog(
    results   = state.naviResults,
    onDismiss = viewModel::dismissNaviResults,
  )

  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background),
  ) {
    HomeTopBar(
      photoUrl    = state.user?.profilePhotoUrl,
      onAvatarTap = onNavigateToProfile,
    )
    HomeTabs(
      selected         = state.selectedTab,
      onTabSelected    = viewModel::onTabSelected,
    )
    Spacer(modifier = Modifier.height(12.dp))
    when (state.selectedTab) {
      // Weight 1f gives the single section all height left after the top bar, tabs and 12dp
      // spacer.
      HomeTab.NAVINEWS -> NaviNewsSection(
        modifier          = Modifier.weight(1f),
        isFullHeight      = true,
        onCreatePostClick = onNavigateToCreateNaviPost,
      )
      HomeTab.ABTRUST  -> ABTrustSection(
        modifier          = Modifier.weight(1f),
        isFullHeight      = true,
        onCreateClick     = onNavigateToCreateABQuestion,
      )
      else             -> {
        // Both sections stacked in a shared column
        Column(modifier = Modifier.weight(1f)) {
          // Weights 1.45 and 1 split the leftover height, so NaviNews gets 1.45/2.45, about 59%,
          // and ABTrust about 41%.
          NaviNewsSection(
            modifier          = Modifier.weight(1.45f),
            onCreatePostClick = onNavigateToCreateNaviPost,
          )
          Spacer(modifier = Modifier.height(12.dp))
          ABTrustSection(
            modifier          = Modifier.weight(1f),
            onCreateClick     = onNavigateToCreateABQuestion,
          )
        }
      }
    }
  }
}
