/*
 * Byte-input callback that passes each byte array to the view model's `sendRawInput` instead of
 * `sendInput`.
 */
package com.talrozo.yanami.ui.screen.terminal

internal class TerminalRawInputSender(
    private val viewModel: SshTerminalViewModel
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        viewModel.sendRawInput(bytes)
    }
}
