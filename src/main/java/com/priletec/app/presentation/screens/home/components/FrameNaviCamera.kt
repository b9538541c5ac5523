/*
 * Gathers the points the fullscreen camera should frame from the current state, and hands them to
 * frameCamera together with the state's center coordinates as a fallback.
 */
package com.priletec.app.presentation.screens.home.components

import androidx.compose.runtime.State
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.priletec.app.presentation.screens.home.navinews.NaviDemoPost
import com.priletec.app.presentation.screens.home.navinews.NaviNewsState

// Frames the real posts, or the demo markers when there are no posts
internal suspend fun frameNaviCamera(
    demoMarkers: List<Pair<NaviDemoPost, LatLng>>,
    fsCamera: CameraPositionState,
    state: State<NaviNewsState>,
) {
    // Built from the state's center so frameCamera has a point to use alongside the list.
    val fallback = LatLng(state.value.centerLat, state.value.centerLng)
    val points = if (state.value.posts.isNotEmpty()) {
        state.value.posts.map { LatLng(it.latitude, it.longitude) }
    } else {
        // Only the coordinates of each demo pair are kept.
        demoMarkers.map { it.second }
    }
    frameCamera(fsCamera, points, fallback)
}
