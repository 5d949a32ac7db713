/*
 * Checks settings through rendered pixels and stored values: dark mode changes the background's
 * brightness and survives an activity recreation, and About shows the build's version name.
 */
package com.talrozo.yanami

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.*
import com.talrozo.yanami.data.local.SettingsStore
import com.talrozo.yanami.ui.screen.settings.SettingsContract.DarkMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Robolectric really draw the views, so the bitmap holds actual pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest : AppTest() {
    /** The brightness of the screen's background, from 0 to 1. */
    private fun background(): Float {
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Samples the middle column 10 px above the bottom edge, a spot the test treats as
        // background; a luminance above 0.5 counts as light.
        return Color.luminance(bitmap.getPixel(view.width / 2, view.height - 10))
    }

    @Test
    fun darkModeChangesTheThemeAndIsKeptAfterRecreate() {
        rule.onNodeWithContentDescription("Settings").performClick()
        assertTrue(background() > 0.5f)
        rule.onNodeWithText("Dark").performClick()
        assertTrue(background() < 0.5f)
        rule.activityRule.scenario.recreate()
        assertTrue(background() < 0.5f)
        // A new SettingsStore built on the activity must still report DARK after the recreate.
        assertEquals(DarkMode.DARK, SettingsStore(rule.activity).state.value.darkMode)
    }

    @Test
    fun aboutShowsTheVersion() {
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("About").performClick()
        rule.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").assertExists()
    }
}
