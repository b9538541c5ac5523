package com.priletec.app.presentation.screens.cards

import kotlin.jvm.functions.Function1

// Default per-item value used by the lazy list: always null.
object DefaultItemKey : Function1<Any?, Any?> {
    /**
     * The argument is ignored, so every item maps to null.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}
