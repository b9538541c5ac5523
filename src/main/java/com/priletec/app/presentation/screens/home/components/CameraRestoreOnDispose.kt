package com.priletec.app.presentation.screens.home.components

import androidx.compose.runtime.DisposableEffectResult
import com.google.maps.android.compose.CameraPositionState

// Copies the fullscreen camera position back when the effect leaves composition
public class CameraRestoreOnDispose(
    private val cameraPositionState: CameraPositionState,
    private val fsCamera: CameraPositionState,
) : DisposableEffectResult {

    /**
     * Copies only the position held at disposal. Later fsCamera moves are not carried over.
     */
    public override fun dispose() {
        cameraPositionState.position = fsCamera.position
    }

}
