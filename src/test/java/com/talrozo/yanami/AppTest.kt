package com.talrozo.yanami

import android.os.Looper
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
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

    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitForGone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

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
        rule.onNodeWithText("2FA code").performTextInput("123456")
        rule.onNodeWithText("Save").performClick()
        waitForGone("Save")
    }


    /** Adds the stand-in and opens its node list. */
    fun openNodes() {
        addServer()
        rule.onNodeWithText("Home").performClick()
        waitForText("Tokyo Edge")
    }

    companion object {
        val stub: KomariStub by lazy { loadStub("stubs/komari/sample.json").start() }
    }
}
