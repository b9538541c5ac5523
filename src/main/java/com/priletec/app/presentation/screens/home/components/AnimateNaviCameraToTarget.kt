/*
 * Animates the fullscreen map camera to the state's camera target at zoom 16; when the target is
 * null the camera stays where it is.
 */
package com.priletec.app.presentation.screens.home.components

import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.compose.CameraPositionState
import com.priletec.app.presentation.screens.home.navinews.NaviNewsState

internal suspend fun animateNaviCameraToTarget(state: State<NaviNewsState>, fsCamera: CameraPositionState) {
    state.value.cameraTarget?.let {
        fsCamera.animate(CameraUpdateFactory.newLatLngZoom(it, 16f))
    }
}
