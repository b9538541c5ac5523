package com.priletec.app.presentation.screens.cards

// Default per-item value used by the lazy list: always null.
object NullContentType : Function1<Any?, Any?> {
    /**
     * The argument is ignored, so every item maps to null.
     */
    override fun invoke(it: Any?): Any? {
        return null
    }
}
