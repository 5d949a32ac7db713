/*
 * Exercises the terminal against a real shell: typing, the one-shot Ctrl, cursor-key modes, ending
 * the shell, and re-login when the stored session is refused.
 */
package com.talrozo.yanami

import androidx.compose.ui.test.*
import com.talrozo.yanami.data.local.ServerStore
import org.junit.Test
import org.koin.core.context.GlobalContext

/** The terminal against the stand-in's shell, which runs in a pseudo-terminal that echoes the input. */
class TerminalTest : AppTest() {
    @Test
    fun typedCommandRunsInTheRemoteShell() {
        openTerminal()
        type("echo hi\n")
        // The row must equal "hi" exactly, so the line with the echoed command, which also ends in
        // hi, does not match.
        waitForRow { it == "hi" }
    }

    @Test
    fun ctrlTurnsTheNextLetterIntoItsControlCode() {
        openTerminal()
        rule.onNodeWithText("Ctrl").performClick()
        type("c")
        // Ctrl followed by c sends 0x03; a row ending in ^C shows that the byte reached the
        // shell's terminal.
        waitForRow { it.endsWith("^C") }
    }

    @Test
    fun arrowsFollowTheCursorKeyModeTheRemoteSets() {
        openTerminal()
        rule.onNodeWithText("↑").performClick()
        // In normal mode ↑ sends ESC [ A, which the remote line shows as ^[[A.
        waitForRow { it.endsWith("^[[A") }
        type("\u0015printf '\\033[?1h'\n") // Ctrl+U drops the arrow from the line first
        // Waits until the emulator has seen the mode switch before pressing again, because the
        // toolbar reads the mode only at press time.
        rule.waitUntil(10_000) { terminalView()!!.session!!.emulator!!.isCursorKeysApplicationMode }
        rule.onNodeWithText("↑").performClick()
        waitForRow { it.endsWith("^[OA") }
    }

    @Test
    fun disconnectSendsCtrlDAndTheShellEnds() {
        openTerminal()
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Ctrl+D").performClick()
        waitForText("SSH 终端")
    }

    @Test
    fun refusedSessionOpensTheReLoginWhichAsksForTheTwoFactorCode() {
        openNodes()
        val store = GlobalContext.get().get<ServerStore>()
        // An unknown token makes the terminal path answer 401, and the view model responds by
        // pushing the re-login screen.
        store.save(store.active!!.copy(sessionToken = "expired"))
        openNode("Tokyo Edge")
        rule.onNodeWithContentDescription("SSH terminal").performClick()
        waitForText("Log in again")

        rule.onNodeWithText("Log in").performClick()
        // Logging in without a code is refused first, because the sample user has a 2FA code set.
        waitForToast("A 2FA code is required")
        rule.onNodeWithText("2FA code").performTextInput("123456")
        rule.onNodeWithText("Log in").performClick()
        waitForToast("Logged in")
        waitForText("已连接")
    }
}
