/*
 * Runs the snippet workflow inside a connected terminal: create a snippet, find it again after
 * leaving and reopening the terminal, edit it with append Enter, send it and delete it; a second
 * test checks that empty fields keep the editor open.
 */
package com.talrozo.yanami

import androidx.compose.ui.test.*
import org.junit.Test

class SnippetTest : AppTest() {
    @Test
    fun snippetIsCreatedKeptEditedRunAndDeleted() {
        openTerminal()
        // The "≡" button opens the snippets sidebar.
        rule.onNodeWithText("≡").performClick()
        rule.onNodeWithText("No snippets yet").assertExists()
        rule.onNodeWithContentDescription("New snippet").performClick()
        rule.onNodeWithText("Name").performTextInput("greet")
        rule.onNodeWithText("Content").performTextInput("echo snippet-ran")
        rule.onNodeWithText("Create").performClick()

        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() } // leaves the terminal, then opens it again
        rule.onNodeWithContentDescription("SSH terminal").performClick()
        waitForText("已连接")
        rule.onNodeWithText("≡").performClick()
        rule.onNodeWithText("greet").assertExists()

        rule.onNodeWithContentDescription("Edit").performClick()
        rule.onNodeWithText("Name").performTextClearance()
        rule.onNodeWithText("Name").performTextInput("hello")
        // Turning append Enter on makes Send end with a carriage return, so the shell actually
        // runs the command.
        rule.onNode(isToggleable()).performClick() // append Enter
        rule.onNodeWithText("Update").performClick()
        rule.onNodeWithText("hello").assertExists()

        rule.onNodeWithContentDescription("Send").performClick()
        // The row equals snippet-ran only when echo's output appears on its own line, which needs
        // the appended Enter; the echoed command line does not match.
        waitForRow { it == "snippet-ran" }

        rule.onNodeWithContentDescription("Delete").performClick()
        // Deleting asks for confirmation, and the confirm button carries the text given here.
        rule.onNodeWithText("删除").performClick()
        rule.onNodeWithText("No snippets yet").assertExists()
    }

    @Test
    fun emptyNameOrContentIsRefusedAndTheDialogStays() {
        openTerminal()
        rule.onNodeWithText("≡").performClick()
        rule.onNodeWithContentDescription("New snippet").performClick()
        rule.onNodeWithText("Create").performClick()
        // The name is checked before the content, so the first save with both fields empty reports
        // the name.
        waitForToast("Name cannot be empty")
        rule.onNodeWithText("Name").performTextInput("greet")
        rule.onNodeWithText("Create").performClick()
        waitForToast("Content cannot be empty")
        rule.onNodeWithText("Content").assertExists()
    }
}
