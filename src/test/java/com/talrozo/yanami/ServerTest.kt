/*
 * Covers adding, validating, editing and deleting a server through the UI, and checks the
 * persisted ServerStore from Koin's global context next to what the screens show.
 */
package com.talrozo.yanami

import androidx.compose.ui.test.*
import com.talrozo.yanami.data.local.ServerStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowToast

class ServerTest : AppTest() {
    /**
     * A getter, so each read asks Koin again; Koin is started afresh for every test.
     */
    private val store get() = GlobalContext.get().get<ServerStore>()

    @Test
    fun addedServerIsListedWithItsSession() {
        addServer()
        rule.onNodeWithText(stub.url).assertIsDisplayed()
        waitForToast("Server saved")
        // A non-empty session token shows that the save went through a successful login.
        assertTrue(store.state.value.servers.single().sessionToken.isNotEmpty())
    }

    @Test
    fun emptyRequiredFieldOrRefusedLoginKeepsTheForm() {
        rule.onNodeWithContentDescription("Add server").performClick()
        rule.onNodeWithText("Name").performTextInput("Home")
        rule.onNodeWithText("Save").performClick()
        // The required-field toast can be read at once, without idling the main looper.
        assertEquals("Please fill in all required fields", ShadowToast.getTextOfLatestToast())

        rule.onNodeWithText("Address").performTextInput(stub.url)
        rule.onNodeWithText("Username").performTextInput("admin")
        rule.onNodeWithText("Password").performTextInput("wrong")
        rule.onNodeWithText("Save").performClick()
        // A wrong password makes the server reply 401 with "invalid credentials", which appears in
        // the toast, and the form stays open.
        waitForToast("Could not save the server: invalid credentials")
        rule.onNodeWithText("Save").assertIsDisplayed()
        assertTrue(store.state.value.servers.isEmpty())
    }

    @Test
    fun editKeepsTheServerAndDeleteAsksFirst() {
        addServer()
        rule.onNodeWithContentDescription("Edit").performClick()
        rule.onNodeWithText("Name").performTextClearance()
        rule.onNodeWithText("Name").performTextInput("Office")
        // Editing needs the 2FA code again, so it is typed before saving.
        rule.onNodeWithText("2FA code").performTextInput("123456")
        rule.onNodeWithText("Save").performClick()
        waitForToast("Server updated")
        waitForGone("Save")
        // Still exactly one server, so the edit replaced it rather than adding a copy.
        assertEquals(1, store.state.value.servers.size)

        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Delete server “Office”?").assertIsDisplayed()
        // Cancel in the confirmation keeps the server; only the second Delete, inside the dialog,
        // removes it.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Office").assertIsDisplayed()
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("No servers yet").assertIsDisplayed()
        assertTrue(store.state.value.servers.isEmpty())
    }
}
