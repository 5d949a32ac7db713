/*
 * Opens nodes from the sample data and checks the detail screen: facts and both history charts for
 * a node with records, and for a node without records two "No records" placeholders and a terminal
 * action that reaches the special-keys toolbar.
 */
package com.talrozo.yanami

import androidx.compose.ui.test.*
import org.junit.Test

class NodeDetailTest : AppTest() {
    @Test
    fun nodeShowsItsFactsStatusAndBothCharts() {
        openNodes()
        openNode("Tokyo Edge")
        listOf("Debian 12", "EPYC", "CPU usage", "Uptime", "Swap").forEach { rule.onNodeWithText(it).assertExists() }
        waitForText("Ping history")
        listOf("Load history", "CPU %", "RAM %", "Google DNS", "Cloudflare").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun nodeWithoutRecordsShowsNoRecordsAndTheTerminalActionOpensTheTerminal() {
        openNodes()
        openNode("Paris Idle")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("No records").fetchSemanticsNodes().size == 2 }
        rule.onNodeWithContentDescription("SSH terminal").performClick()
        waitForText("Esc")
    }
}
