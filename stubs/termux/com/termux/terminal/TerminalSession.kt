// Stand-in for the terminal-emulator library (not served by any registry): a session that feeds a
// remote shell's output to its emulator.
package com.termux.terminal

interface TerminalSessionClient {
    fun onTextChanged(changedSession: TerminalSession)
}

/**
 * Runs no process, unlike Termux's session; output arrives only through append.
 */
class TerminalSession(private val client: TerminalSessionClient) {
    private val pending = java.io.ByteArrayOutputStream()

    /** Null until the session has a size (updateSize). */
    var emulator: TerminalEmulator? = null
        private set

    fun updateSize(columns: Int, rows: Int) {
        emulator?.resize(columns, rows) ?: run {
            emulator = TerminalEmulator(columns, rows)
            append(pending.toByteArray().also { pending.reset() })
        }
    }

    /** Output of the remote shell; kept until the emulator exists. */
    fun append(bytes: ByteArray) {
        emulator?.append(bytes, bytes.size) ?: pending.write(bytes)
        client.onTextChanged(this)
    }
}
