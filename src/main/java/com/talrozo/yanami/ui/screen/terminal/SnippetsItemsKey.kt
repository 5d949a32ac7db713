/*
 * Derives the key for each index by applying `key` to `items[index]`.
 */
package com.talrozo.yanami.ui.screen.terminal

internal class SnippetsItemsKey(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
