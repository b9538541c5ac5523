/*
 * Selecting a demo marker asks the view model to focus on its position, then records it as the
 * selected demo in shared state.
 */
package com.priletec.app.presentation.screens.home.components

import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.model.LatLng
import com.priletec.app.presentation.screens.home.navinews.NaviDemoPost
import com.priletec.app.presentation.screens.home.navinews.NaviNewsViewModel

internal fun NaviDemoSelectAction(
    viewModel: NaviNewsViewModel,
    pos: LatLng,
    demo: NaviDemoPost,
    selectedDemo: MutableState<NaviDemoPost?>,
) {
    viewModel.focusOn(pos.latitude, pos.longitude)
    selectedDemo.value = demo
}
