/*
 * Builds a fresh CameraPositionState and runs the given initializer on it before returning it, so
 * it can serve as a zero-argument factory.
 */
package com.priletec.app.presentation.screens.home.components

import com.google.maps.android.compose.CameraPositionState

public class CameraPositionStateFactory(
    private val initializer: (CameraPositionState) -> Unit,
) : Function0<CameraPositionState> {

    public override fun invoke(): CameraPositionState {
        val state = CameraPositionState()
        initializer(state)
        return state
    }

}
