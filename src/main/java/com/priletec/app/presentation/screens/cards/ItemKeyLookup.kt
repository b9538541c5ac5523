package com.priletec.app.presentation.screens.cards

// Maps a list index to the key of the item at that position.
class ItemKeyLookup<T>(
    private val key: Function1<T?, Any>,
    private val items: List<T?>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return this.key.invoke(items[index])
    }
}
