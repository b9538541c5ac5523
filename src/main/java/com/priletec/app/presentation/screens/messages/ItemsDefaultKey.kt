/*
 * Maps every item to a null key, ignoring its argument.
 */
package com.priletec.app.presentation.screens.messages

object ItemsDefaultKey : (Any?) -> Void? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: Any?): Nothing? = null
}
