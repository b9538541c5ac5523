/*
 * Holds a message bubble's arguments so the bubble body can be run again later; each call passes
 * them, with the composer and flags given at that moment, to recomposeMessageBubbleBody.
 */
package com.priletec.app.presentation.screens.chat.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import com.priletec.app.domain.model.Message

// Composer callback that forwards its captured arguments to the message bubble's lambda body.
class MessageBubbleRecomposeFunction(
    val message: Message,
    val isOwnMessage: Boolean,
    val colorValue: Long,
    val shape: RoundedCornerShape,
    val widthFraction: Float,
    val onClick: Function0<*>,
    val onLongClick: Function0<*>,
    val changed: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, flags: Int): Any? {
        // The result is returned unchanged; changed stays the value fixed at construction, while
        // composer and flags are new on every invocation.
        return recomposeMessageBubbleBody(
            message, isOwnMessage, colorValue, shape, widthFraction, onClick, onLongClick, changed,
            composer, flags
        )
    }
}
