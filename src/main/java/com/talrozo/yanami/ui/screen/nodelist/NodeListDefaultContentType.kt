package com.talrozo.yanami.ui.screen.nodelist

/**
 * 默认 contentType：所有条目共用一种。
 */
object NodeListDefaultContentType : (Any?) -> Nothing? {
    /**
     * Always null, whatever the item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
