package com.talrozo.yanami.ui.screen.nodelist

/**
 * 默认 key：不为条目指定 key。
 */
object NodeListDefaultKey : (Any?) -> Nothing? {
    /**
     * Always null, whatever the item, so no item gets a key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
