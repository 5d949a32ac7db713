package com.talrozo.yanami.ui.screen.terminal

/**
 * Does nothing; installed as the text-changed callback on dispose.
 */
private object TerminalContentNoop : () -> Unit {
    override fun invoke() {}
}
