/*
 * Byte-input callback that passes each byte array to the view model's `sendInput`.
 */
package com.talrozo.yanami.ui.screen.terminal

internal class TerminalInputSender(
    private val viewModel: SshTerminalViewModel
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        viewModel.sendInput(bytes)
    }
}
