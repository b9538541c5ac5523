package com.priletec.app.presentation.screens.cards

// Maps a list index to the content type of the item at that position.
class ItemContentTypeLookup<T>(
    private val contentType: Function1<T?, Any?>,
    private val items: List<T?>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items; a null content type is returned unchanged.
     */
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(items[index])
    }
}
