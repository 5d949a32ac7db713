/*
 * Maps a grid index to the content type of the item at that index.
 */
package com.talrozo.yanami.ui.screen.nodelist

class NodeListContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
