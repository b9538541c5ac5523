/*
 * Wraps CardsViewModel.dismissAddCardInfo as a zero-argument function object, carrying its name
 * and JVM signature, so it can be passed as a Function0.
 */
package com.priletec.app.presentation.screens.cards

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DismissAddCardInfoFunction(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        CardsViewModel::class.java,
        "dismissAddCardInfo",
        "dismissAddCardInfo()V",
        0,
    ),
    Function0<Any?> {
    /**
     * Casts the bound receiver, so a receiver that is not a CardsViewModel throws
     * ClassCastException.
     */
    override fun invoke() {
        (this.receiver as CardsViewModel).dismissAddCardInfo()
    }
}
