/*
 * Turns a per-item key function into an index-based key lookup over the given list.
 */
package com.priletec.app.presentation.screens.home.components

public class ListIndexKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {

    public override fun invoke(i: Int): Any = key(items[i])

}
