/*
 * Checks the first screen with no saved servers, and that string resources resolve the same way
 * whether looked up by id or by name.
 */
package com.talrozo.yanami

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startShowsTheEmptyServerListAndCommittedIdsResolve() {
        rule.onNodeWithText("No servers yet").assertIsDisplayed()
        rule.onNodeWithText("Servers").assertIsDisplayed()
        assertEquals("Back", rule.activity.getString(R.string.action_back))
        assertEquals(R.string.app_name, rule.activity.resources.getIdentifier("app_name", "string", rule.activity.packageName))
    }
}
