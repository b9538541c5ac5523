/*
 * Ties a lifecycle observer to a Compose disposable effect, so that disposing the effect removes
 * the observer from its owner's lifecycle and ends its events.
 */
package com.priletec.app.presentation.screens.messages

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
