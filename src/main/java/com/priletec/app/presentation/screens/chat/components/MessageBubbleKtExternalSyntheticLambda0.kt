package com.priletec.app.presentation.screens.chat.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import com.priletec.app.domain.model.Message

// Composer callback that forwards its captured arguments to the message bubble's lambda body.
class MessageBubbleKtExternalSyntheticLambda0(
    val message: Message,
    val flag: Boolean,
    val colorValue: Long,
    val shape: RoundedCornerShape,
    val size: Float,
    val firstCallback: Function0<*>,
    val secondCallback: Function0<*>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Called by the Compose runtime with the active composer and its change flags. Each
     * recomposition reuses the values captured at construction.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Arguments are positional, so the two callbacks must stay in this order or they would
        // swap.
        return messageBubbleLambda(
            message, flag, colorValue, shape, size, firstCallback, secondCallback, changed,
            composer, flags
        )
    }
}
