/*
 * Compose parts of the terminal screen. TerminalContent hosts the terminal view in AndroidView,
 * attaches it to the view model's session and points the bridge's text-changed callback at the
 * view's redraw. SpecialKeysToolbar turns button presses into the byte sequences a terminal
 * expects and hands them to onInput. SnippetsSidebar, SnippetListItem and SnippetEditorDialog list
 * and edit snippets. Apart from the view reference and scroll positions, these functions keep no
 * state: flags, texts and snippets come in as parameters, and every action leaves through a
 * callback that the caller wires to the view model.
 */
package com.talrozo.yanami.ui.screen.terminal

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.talrozo.yanami.R
import com.talrozo.yanami.domain.model.TerminalSnippet
import com.talrozo.yanami.ui.screen.soundClick
import com.termux.view.TerminalView

/**
 * 终端显示区：终端库的视图，输入交给 ViewModel
 */
@Composable
fun TerminalContent(model: SshTerminalViewModel, fontSize: Int) {
    // Holds the view that factory creates, so the text-changed callback set below can reach it;
    // the value is cast back to TerminalView where it is used.
    val terminalViewRef = remember { mutableStateOf<Any?>(null) }
    // Converts sp to pixels for setTextSize. For example, fontSize 14 at density 2.0 and font
    // scale 1.0 gives 28 px.
    val textSize = with(LocalDensity.current) { fontSize.sp.toPx() } // follows the app's font scale
    AndroidView(
        factory = { context ->
            TerminalView(context).apply {
                onTextInput = TerminalInputSender(model)
                onRawInput = TerminalRawInputSender(model)
                attachSession(model.terminalBridge.session)
                terminalViewRef.value = this
                // Asks for focus so that typed input goes to the terminal view.
                requestFocus()
            }
        },
        update = { it.setTextSize(textSize) },
        modifier = Modifier.fillMaxSize()
    )
    // Keyed on model, so the redraw callback is set once per view model. The last expression,
    // built by TerminalContentOnDispose, is the effect's dispose result.
    DisposableEffect(model) {
        // Redraws only once a view exists; before factory has run the reference is null and the
        // change is not drawn.
        model.terminalBridge.setOnTextChanged { (terminalViewRef.value as? TerminalView)?.onScreenUpdated() }
        TerminalContentOnDispose(model, terminalViewRef)
    }
}

/**
 * Order matters: entry i is sent by the key labelled F(i+1), so F1 sends the first entry and F12
 * the last.
 */
private val functionKeys = listOf(
    "\u001bOP", "\u001bOQ", "\u001bOR", "\u001bOS", "\u001b[15~", "\u001b[17~",
    "\u001b[18~", "\u001b[19~", "\u001b[20~", "\u001b[21~", "\u001b[23~", "\u001b[24~"
)

/**
 * 特殊按键：Esc、Tab、Ctrl/Alt（一次性）、Fn（F1–F12）与方向键
 */
@Composable
fun SpecialKeysToolbar(
    ctrlActive: Boolean,
    altActive: Boolean,
    fnMode: Boolean,
    onInput: (ByteArray) -> Unit,
    onToggleCtrl: () -> Unit,
    onToggleAlt: () -> Unit,
    onToggleFn: () -> Unit,
    cursorKeysApplicationMode: () -> Boolean,
    modifier: Modifier = Modifier
) {
    Column(modifier) {
        // The F1–F12 row appears above the main row only while fnMode is on. Fn is a toggle, not
        // one-shot, so the row stays open after a key is pressed.
        if (fnMode) {
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                functionKeys.forEachIndexed { i, keys -> Key("F${i + 1}") { onInput(keys.toByteArray()) } }
            }
        }
        // Each row scrolls sideways on its own, so every key can be reached on a narrow screen.
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            // Esc is sent as the single byte 0x1b, and Tab below as 9.
            Key("Esc") { onInput(byteArrayOf(0x1b)) }
            Key("Tab") { onInput(byteArrayOf(9)) }
            // Ctrl, Alt and Fn only call their toggle callbacks; the highlight comes from the
            // active arguments, so the buttons always show the caller's state.
            Key("Ctrl", ctrlActive, onToggleCtrl)
            Key("Alt", altActive, onToggleAlt)
            Key("Fn", fnMode, onToggleFn)
            // cursorKeysApplicationMode is a function called at each press rather than a Boolean
            // read at composition, so a mode switch made by the remote applies on the next press
            // without recomposition.
            listOf("↑" to 'A', "↓" to 'B', "→" to 'C', "←" to 'D').forEach { (label, code) ->
                // Application cursor-key mode (ESC[?1h) sends ESC O A instead of ESC [ A.
                Key(label) { onInput("\u001b${if (cursorKeysApplicationMode()) 'O' else '['}$code".toByteArray()) }
            }
        }
    }
}

/**
 * Shared button for every toolbar key. active paints it in the primary colours, which marks a
 * pending Ctrl or Alt or an open Fn row, and clicks go through soundClick.
 */
@Composable
private fun Key(label: String, active: Boolean = false, onClick: () -> Unit) {
    TextButton(
        onClick = soundClick(onClick),
        colors = if (active) {
            ButtonDefaults.textButtonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            )
        } else {
            ButtonDefaults.textButtonColors()
        }
    ) { Text(label) }
}

/**
 * 片段侧栏：覆盖在终端之上
 */
@Composable
fun SnippetsSidebar(
    open: Boolean,
    snippets: List<TerminalSnippet>,
    connected: Boolean,
    onClose: () -> Unit,
    onNew: () -> Unit,
    onEdit: (TerminalSnippet) -> Unit,
    onDelete: (TerminalSnippet) -> Unit,
    onRun: (TerminalSnippet) -> Unit
) {
    // When closed, nothing is composed at all, so the list's scroll position is not kept between
    // openings.
    if (!open) return
    // Fills the screen but aligns the 320 dp panel to the end edge, with the terminal still
    // visible beside it; nothing here calls onClose when the area outside the panel is touched.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
        Surface(Modifier.fillMaxHeight().width(320.dp), tonalElevation = 4.dp, shadowElevation = 8.dp) {
            Column {
                Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.terminal_snippets_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    IconButton(onClick = soundClick(onNew), content = snippetCreateIcon)
                    IconButton(onClick = soundClick(onClose), content = snippetsCloseIcon)
                }
                // An empty list shows a message instead of the LazyColumn.
                if (snippets.isEmpty()) {
                    Text(stringResource(R.string.terminal_snippets_empty), Modifier.padding(16.dp))
                } else {
                    // Built from the current list and callbacks, then called for each row with the
                    // item scope and the index.
                    val itemContent = SnippetItemContent(snippets, connected, onEdit, onDelete, onRun)
                    LazyColumn {
                        // Rows are keyed by snippet id, so they keep their identity across adds,
                        // edits and deletes; ids must therefore be unique, which saveSnippet's
                        // random UUIDs provide for new snippets.
                        items(
                            count = snippets.size,
                            key = SnippetsItemsKey({ (it as TerminalSnippet).id }, snippets),
                            contentType = SnippetsItemsContentType(SnippetsItemsDefaultContentType, snippets)
                        ) { itemContent(this, it) }
                    }
                }
            }
        }
    }
}

/**
 * One row: the title, the content cut to two monospace lines with an ellipsis, and edit, delete
 * and send buttons. Send is disabled while disconnected, and its content description then names
 * the disconnected state instead; runSnippet checks isConnected again regardless.
 */
@Composable
fun SnippetListItem(
    snippet: TerminalSnippet,
    isConnected: Boolean,
    onStartEdit: () -> Unit,
    onDeleteRequest: () -> Unit,
    onSend: () -> Unit
) {
    ListItem(
        headlineContent = { Text(snippet.title) },
        supportingContent = {
            Text(snippet.content, maxLines = 2, overflow = TextOverflow.Ellipsis, fontFamily = FontFamily.Monospace)
        },
        trailingContent = {
            Row {
                IconButton(onClick = soundClick(onStartEdit), content = editIcon)
                IconButton(onClick = soundClick(onDeleteRequest), content = deleteIcon)
                IconButton(onClick = soundClick(onSend), enabled = isConnected) {
                    Icon(
                        Icons.AutoMirrored.Filled.Send,
                        stringResource(if (isConnected) R.string.terminal_snippet_send else R.string.terminal_snippet_disconnected)
                    )
                }
            }
        }
    )
}

/**
 * The caller owns title, content and appendEnter and receives every change. id only picks the
 * wording: create and save when it is null, edit and update otherwise. The save button calls
 * onSave but does not dismiss the dialog itself, so the caller decides whether it closes.
 */
@Composable
fun SnippetEditorDialog(
    title: String,
    content: String,
    id: String?,
    appendEnter: Boolean,
    onDismiss: () -> Unit,
    onTitleChange: (String) -> Unit,
    onContentChange: (String) -> Unit,
    onAppendEnterChange: (Boolean) -> Unit,
    onSave: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (id == null) R.string.terminal_snippet_create else R.string.terminal_snippet_edit)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The name is one line; the content shows at least three lines, and runSnippet
                // sends it exactly as it stands, newlines included.
                OutlinedTextField(title, onTitleChange, label = snippetNameLabelText, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(content, onContentChange, label = snippetContentLabelText, minLines = 3, modifier = Modifier.fillMaxWidth())
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(stringResource(R.string.terminal_snippet_append_enter))
                        Text(
                            stringResource(R.string.terminal_snippet_append_enter_desc),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // appendEnter decides whether runSnippet adds a carriage return after the
                    // content.
                    Switch(checked = appendEnter, onCheckedChange = onAppendEnterChange)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = soundClick(onSave)) {
                Text(stringResource(if (id == null) R.string.terminal_snippet_save else R.string.terminal_snippet_update))
            }
        },
        dismissButton = { TextButton(onClick = soundClick(onDismiss), content = cancelTextButtonContent) }
    )
}
