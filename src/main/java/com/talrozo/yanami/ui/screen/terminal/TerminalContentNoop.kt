/*
 * Zero-argument callback that does nothing; it replaces the text-changed listener on dispose.
 */
package com.talrozo.yanami.ui.screen.terminal

internal object TerminalContentNoop : () -> Unit {
    override fun invoke() {}
}
