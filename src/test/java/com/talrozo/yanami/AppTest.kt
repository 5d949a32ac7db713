/*
 * Base class for the UI tests. Each test starts MainActivity under Robolectric against one shared
 * local server from stubs/komari, and the helpers drive the app through its visible texts and
 * content descriptions. The Koin rule (order 0) wraps the compose rule, so its after() runs last,
 * once the activity is gone, and resets the failing flag and Koin for the next test. The server is
 * started lazily once per test process and shared by all tests, so state such as its sessions
 * carries over from one test to the next.
 */
package com.talrozo.yanami

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.termux.view.TerminalView
import komari.KomariStub
import komari.loadStub
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the app's MainActivity against the stand-in server of stubs/komari. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule(order = 0)
    val koin = object : ExternalResource() {
        override fun after() {
            stub.failing = false
            stopKoin() // App.onCreate starts Koin again for the next test
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits up to 10 s for any semantics node with the text; it checks presence, not visibility.
     */
    fun waitForText(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun waitForGone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Only the latest toast is compared, so an older toast with the same text no longer counts
     * once a newer one has appeared.
     */
    fun waitForToast(text: String) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle() // runs what the network calls handed back to the main thread
        ShadowToast.getTextOfLatestToast() == text
    }

    /** Adds the stand-in through the add-server form; the list shows it. */
    fun addServer(name: String = "Home", password: String = "secret") {
        rule.onNodeWithContentDescription("Add server").performClick()
        rule.onNodeWithText("Name").performTextInput(name)
        rule.onNodeWithText("Address").performTextInput(stub.url)
        rule.onNodeWithText("Username").performTextInput("admin")
        rule.onNodeWithText("Password").performTextInput(password)
        // The 2FA field is filled on every add; whether the code is checked depends on the user in
        // the server's data.
        rule.onNodeWithText("2FA code").performTextInput("123456")
        rule.onNodeWithText("Save").performClick()
        // The form is gone once Save no longer shows, which is how a successful save is detected.
        waitForGone("Save")
    }

    /** Adds the stand-in and opens its node list. */
    fun openNodes() {
        addServer()
        rule.onNodeWithText("Home").performClick()
        waitForText("Tokyo Edge")
    }

    /** Opens the node's detail from the node list. */
    fun openNode(name: String) {
        rule.onNodeWithText(name).performClick()
        waitForText("Realtime")
    }

    fun openTerminal() {
        openNodes()
        openNode("Tokyo Edge")
        rule.onNodeWithContentDescription("SSH terminal").performClick()
        // Connection is detected through the status text that the terminal screen shows once the
        // socket opens.
        waitForText("已连接")
    }

    /**
     * Depth-first search of the view tree for the first TerminalView, which AndroidView nests
     * inside Compose's own views; null when none is attached.
     */
    fun terminalView(view: View = rule.activity.window.decorView): TerminalView? =
        view as? TerminalView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { terminalView(group.getChildAt(it)) } }

    /**
     * Commits text through the view's input connection, as a soft keyboard does, so the input
     * takes the view's normal typing path.
     */
    fun type(text: String) = terminalView()!!.onCreateInputConnection(EditorInfo()).commitText(text, 1)

    /** Waits until a row of the terminal's screen matches. */
    fun waitForRow(match: (String) -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        // Stays false while the view, its session or its emulator is still null.
        terminalView()?.session?.emulator?.screenRows.orEmpty().any(match)
    }

    companion object {
        /**
         * The data file path is resolved against the working directory of the test run.
         */
        val stub: KomariStub by lazy { loadStub("stubs/komari/sample.json").start() }
    }
}
