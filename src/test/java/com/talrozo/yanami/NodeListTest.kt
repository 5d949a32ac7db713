/*
 * Drives the node list against the sample data: counts and filters first, then a failing server
 * followed by a retry.
 */
package com.talrozo.yanami

import androidx.compose.ui.test.*
import org.junit.Test

class NodeListTest : AppTest() {
    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    @Test
    fun listShowsTheNodesAndCountsAndTheFiltersNarrowIt() {
        openNodes()
        shows("Tokyo Edge", "Osaka Backup", "Frankfurt Core", "Paris Idle", "Total 4/4", "Online 3", "Offline 1")

        rule.onNodeWithText("Offline 1").performClick()
        shows("Osaka Backup", "Total 1/4")
        rule.onNodeWithText("Tokyo Edge").assertDoesNotExist()

        // Tapping the Total chip clears the status filter. The count reads matched/all, e.g. 2/4
        // once only Europe is selected.
        rule.onNodeWithText("Total 1/4").performClick()
        rule.onNodeWithText("Europe").performClick()
        shows("Frankfurt Core", "Paris Idle", "Total 2/4")
        rule.onNodeWithText("Osaka Backup").assertDoesNotExist()

        // The search matches "paris" to Paris Idle regardless of case and combines with the group
        // filter; switching to Asia while the search is still set leaves no node.
        rule.onNodeWithText("Search by name").performTextInput("paris")
        shows("Paris Idle", "Total 1/4")
        rule.onNodeWithText("Frankfurt Core").assertDoesNotExist()
        rule.onNodeWithText("Asia").performClick()
        shows("No nodes in this group")
    }

    @Test
    fun failingServerShowsTheErrorAndRetryLoadsAgain() {
        addServer()
        // The flag makes the server answer 500 to every request; the Koin rule resets it after
        // each test.
        stub.failing = true
        rule.onNodeWithText("Home").performClick()
        waitForText("Could not load the nodes")
        stub.failing = false
        rule.onNodeWithText("Retry").performClick()
        waitForText("Tokyo Edge")
    }
}
