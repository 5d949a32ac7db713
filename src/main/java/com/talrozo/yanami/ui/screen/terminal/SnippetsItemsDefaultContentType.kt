/*
 * Content-type function that returns null for every item, giving all items one shared type.
 */
package com.talrozo.yanami.ui.screen.terminal

internal object SnippetsItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
