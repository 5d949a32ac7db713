/*
 * Cleanup for a DisposableEffect. It swaps the bridge's text-changed callback for a no-op and
 * clears the held terminal view, so neither outlives the effect.
 */
package com.talrozo.yanami.ui.screen.terminal

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class TerminalContentOnDispose(
    private val viewModel: SshTerminalViewModel,
    private val terminalViewRef: MutableState<Any?>
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.terminalBridge.setOnTextChanged(TerminalContentNoop)
        terminalViewRef.value = null
    }
}
