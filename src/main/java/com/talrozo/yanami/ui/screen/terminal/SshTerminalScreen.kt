/*
 * Renders an SSH terminal for one node and drives a SshTerminalViewModel that Koin builds with the
 * node uuid. The screen collects the model's state flow for connection status, font size, modifier
 * toggles and snippets. User input goes back two ways: raw bytes through sendInput, and contract
 * events through onEvent. Dialog flags and the snippet editor's draft are local Compose state, and
 * the model only sees a draft when onSave hands it over. The editor closes only after saveSnippet
 * returns true.
 */
package com.talrozo.yanami.ui.screen.terminal

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.talrozo.yanami.R
import com.talrozo.yanami.domain.model.TerminalSnippet
import com.talrozo.yanami.ui.screen.soundClick
import org.koin.core.parameter.parametersOf

/**
 * SSH 终端屏幕。
 *
 * @param uuid  节点 UUID，作为 ViewModel 的注入参数
 * @param nodeName 节点显示名称
 */
class SshTerminalScreen(
    private val uuid: String,
    private val nodeName: String
) : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // koinScreenModel scopes the model to this Screen, and parametersOf(uuid) passes the node
        // UUID in as the injection parameter.
        val model = koinScreenModel<SshTerminalViewModel> { parametersOf(uuid) }
        // collectAsState recomposes on every emission, and every read of state below comes from
        // this one snapshot.
        val state by model.state.collectAsState()
        val navigator = LocalNavigator.currentOrThrow
        val context = LocalContext.current

        // These strings are read here because stringResource is composable and cannot be called
        // inside the onSave callback, which runs outside composition.
        val snippetNameEmpty = stringResource(R.string.terminal_snippet_name_empty)
        val snippetContentEmpty = stringResource(R.string.terminal_snippet_content_empty)

        // Keyed on Unit, so init runs once when Content first enters composition rather than on
        // every recomposition; it receives the context and navigator read above.
        LaunchedEffect(Unit) { model.init(context, navigator) }

        // These two confirm dialogs use plain remember, so an activity recreation closes them,
        // unlike the editor state below.
        var showDisconnectDialog by remember { mutableStateOf(false) }
        var showRebootDialog by remember { mutableStateOf(false) }
        // The editor's visibility and draft fields use rememberSaveable, so a half-written snippet
        // and its open dialog survive activity recreation.
        var showSnippetEditor by rememberSaveable { mutableStateOf(false) }
        var snippetEditorId by rememberSaveable { mutableStateOf<String?>(null) }
        var snippetEditorTitle by rememberSaveable { mutableStateOf("") }
        var snippetEditorContent by rememberSaveable { mutableStateOf("") }
        var snippetEditorAppendEnter by rememberSaveable { mutableStateOf(false) }
        // The snippet waiting for delete confirmation; while it is non-null the delete dialog at
        // the bottom is shown.
        var selectedSnippet by remember { mutableStateOf<TerminalSnippet?>(null) }

        // WindowInsets(0) keeps Scaffold from adding system-bar insets to the content padding;
        // imePadding on the Box below lifts the content above the keyboard instead.
        Scaffold(
            contentWindowInsets = WindowInsets(0),
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            Text(
                                text = nodeName,
                                style = MaterialTheme.typography.titleMedium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // Branch order matters. isConnecting wins over a leftover error during
                            // a reconnect, and the error label shows only when the screen is
                            // neither connecting nor connected. For example, isConnected=false
                            // with error="timeout" gives "连接失败".
                            Text(
                                text = when {
                                    state.isConnecting -> "正在连接…"
                                    state.isConnected -> "已连接"
                                    state.error != null -> "连接失败"
                                    else -> "SSH 终端"
                                },
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = soundClick { navigator.pop() }) {
                            Text("←")
                        }
                    },
                    actions = {
                        IconButton(
                            onClick = soundClick { showDisconnectDialog = true },
                            enabled = state.isConnected
                        ) {
                            // This button opens the Ctrl+D dialog. Like the reboot button, it is
                            // enabled only while state.isConnected is true.
                            Text("+")
                        }
                        IconButton(
                            onClick = soundClick { showRebootDialog = true },
                            enabled = state.isConnected
                        ) {
                            Text("↻")
                        }
                        IconButton(onClick = soundClick { model.onEvent(SshTerminalContract.Event.ToggleSnippetsPanel) }) {
                            // The snippet panel toggle has no enabled condition, so the panel can
                            // be opened while disconnected.
                            Text("≡")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                )
            }
        ) { scaffoldPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(scaffoldPadding)
                    .imePadding()
                    .background(Color.Black)
            ) {
                // The terminal area takes the height left over (weight 1f) above the divider and
                // the key toolbar. The sidebar is drawn after this Column in the same Box, so it
                // sits on top of both.
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // ── 终端显示区 ────────────────────────────────
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    ) {
                        // Gets the whole model plus the current font size. The overlays below come
                        // later in the same Box, so they cover it.
                        TerminalContent(
                            model = model,
                            fontSize = state.fontSize
                        )

                        // 连接中遮罩
                        if (state.isConnecting) {
                            // The dimmed overlay shows while connecting. Its 0.8 alpha lets the
                            // terminal behind it show through faintly.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color.Black.copy(alpha = 0.8f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    CircularProgressIndicator(color = Color.White)
                                    Spacer(Modifier.height(12.dp))
                                    Text(
                                        "正在连接 SSH…",
                                        color = Color.White,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                            }
                        }

                        // 错误提示
                        state.error?.let { error ->
                            if (!state.isConnecting) {
                                // Shown only when an error exists and no connection attempt is
                                // running. This keeps it from stacking with the connecting
                                // overlay. Its back button pops the screen the same way the
                                // top-bar arrow does.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color.Black.copy(alpha = 0.85f)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Column(
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        modifier = Modifier.padding(24.dp)
                                    ) {
                                        Text(
                                            "连接失败",
                                            color = Color.White,
                                            style = MaterialTheme.typography.titleMedium
                                        )
                                        Spacer(Modifier.height(8.dp))
                                        Text(
                                            error,
                                            color = Color.LightGray,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                        Spacer(Modifier.height(16.dp))
                                        TextButton(onClick = soundClick { navigator.pop() }) {
                                            Text("返回")
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The toolbar below mirrors ctrl, alt and fn from state. Key presses go
                    // straight to sendInput as bytes, while the three toggles go through events.
                    // cursorKeysApplicationMode is a lambda, so the emulator's current mode is
                    // read when a key is pressed. It falls back to false while the session has no
                    // emulator.
                    HorizontalDivider(thickness = 0.5.dp, color = Color.DarkGray)

                    // ── 特殊按键工具栏 ──────────────────────────────
                    SpecialKeysToolbar(
                        ctrlActive          = state.ctrlActive,
                        altActive           = state.altActive,
                        fnMode              = state.fnMode,
                        onInput             = { bytes -> model.sendInput(bytes) },
                        onToggleCtrl        = { model.onEvent(SshTerminalContract.Event.ToggleCtrl)    },
                        onToggleAlt         = { model.onEvent(SshTerminalContract.Event.ToggleAlt)     },
                        onToggleFn          = { model.onEvent(SshTerminalContract.Event.ToggleFn)      },
                        cursorKeysApplicationMode = {
                            model.terminalBridge.session.emulator?.isCursorKeysApplicationMode ?: false
                        },
                        modifier            = Modifier
                            .fillMaxWidth()
                            .background(
                                MaterialTheme.colorScheme.primaryContainer
                            )
                    )
                }

                // onNew resets all four draft fields with a null id. onEdit copies the snippet's
                // id, title, content and appendEnter into the draft, so the later save passes that
                // id to saveSnippet. onDelete only marks the snippet for confirmation, and onRun
                // goes straight to model.runSnippet.
                SnippetsSidebar(
                    open = state.isSnippetsPanelOpen,
                    snippets = state.snippets,
                    connected = state.isConnected,
                    onClose = {
                        model.onEvent(SshTerminalContract.Event.SetSnippetsPanelOpen(false))
                    },
                    onNew = {
                        snippetEditorId = null
                        snippetEditorTitle = ""
                        snippetEditorContent = ""
                        snippetEditorAppendEnter = false
                        showSnippetEditor = true
                    },
                    onEdit = { snippet ->
                        snippetEditorId = snippet.id
                        snippetEditorTitle = snippet.title
                        snippetEditorContent = snippet.content
                        snippetEditorAppendEnter = snippet.appendEnter
                        showSnippetEditor = true
                    },
                    onDelete = { selectedSnippet = it },
                    onRun = model::runSnippet
                )
            }
        }

        // The dialog is fully controlled: each change callback writes back into the saveable draft
        // fields, and the dialog renders from them.
        if (showSnippetEditor) {
            SnippetEditorDialog(
                title = snippetEditorTitle,
                content = snippetEditorContent,
                id = snippetEditorId,
                appendEnter = snippetEditorAppendEnter,
                onDismiss = { showSnippetEditor = false },
                onTitleChange = { snippetEditorTitle = it },
                onContentChange = { snippetEditorContent = it },
                onAppendEnterChange = { snippetEditorAppendEnter = it },
                onSave = {
                    val normalizedTitle = snippetEditorTitle.trim()
                    val normalizedContent = snippetEditorContent
                        .replace("\r\n", "\n")
                        .replace('\r', '\n')
                    if (normalizedTitle.isEmpty()) {
                        // Before these checks, the title is trimmed and content line endings are
                        // normalized. CRLF is replaced first, so "a\r\nb\rc" becomes "a\nb\nc"
                        // rather than gaining an extra blank line. A title like "   " trims to
                        // empty, shows a toast and stops here.
                        Toast.makeText(
                            context,
                            snippetNameEmpty,
                            Toast.LENGTH_SHORT
                        ).show()
                        // This label returns only from the onSave lambda, so the dialog stays open
                        // with the draft intact.
                        return@SnippetEditorDialog
                    }
                    if (normalizedContent.isBlank()) {
                        // The content check uses isBlank, so content of only spaces or newlines is
                        // rejected. Content is never trimmed, so accepted text keeps its leading
                        // and trailing whitespace.
                        Toast.makeText(
                            context,
                            snippetContentEmpty,
                            Toast.LENGTH_SHORT
                        ).show()
                        return@SnippetEditorDialog
                    }
                    if (model.saveSnippet(
                            id = snippetEditorId,
                            title = normalizedTitle,
                            content = normalizedContent,
                            appendEnter = snippetEditorAppendEnter
                        )
                    ) {
                        // Reached only when saveSnippet returns true. On false, nothing is reset
                        // and the dialog stays open for another try.
                        showSnippetEditor = false
                        snippetEditorId = null
                        snippetEditorTitle = ""
                        snippetEditorContent = ""
                        snippetEditorAppendEnter = false
                    }
                }
            )
        }

        if (showDisconnectDialog) {
            AlertDialog(
                onDismissRequest = { showDisconnectDialog = false },
                confirmButton = {
                    TextButton(onClick = soundClick {
                        showDisconnectDialog = false
                        // Byte 4 is EOT, the code a terminal sends for Ctrl+D. The dialog closes
                        // right after it is sent, and nothing here waits for the session to end.
                        model.sendInput(byteArrayOf(4)) // Ctrl+D
                    }) { Text("Ctrl+D") }
                },
                dismissButton = {
                    TextButton(onClick = soundClick { showDisconnectDialog = false }) { Text("取消") }
                },
                title = { Text("断开连接") },
                text = { Text("将发送 Ctrl+D 以结束当前会话。") }
            )
        }

        if (showRebootDialog) {
            AlertDialog(
                onDismissRequest = { showRebootDialog = false },
                confirmButton = {
                    TextButton(onClick = soundClick {
                        showRebootDialog = false
                        // The trailing newline makes the shell run the command as soon as it
                        // arrives. toByteArray encodes as UTF-8, and no result is checked.
                        model.sendInput("reboot\n".toByteArray())
                    }) {
                        Text("确定")
                    }
                },
                dismissButton = {
                    TextButton(onClick = soundClick { showRebootDialog = false }) {
                        Text("取消")
                    }
                },
                title = { Text("重启") },
                text = { Text("将在终端中执行 reboot 命令。") }
            )
        }

        // Confirming deletes through the model and then clears selectedSnippet. Dismissing or
        // cancelling only clears it.
        selectedSnippet?.let { snippet ->
            AlertDialog(
                onDismissRequest = { selectedSnippet = null },
                title = { Text("删除片段") },
                text = { Text(stringResource(R.string.terminal_snippet_delete_confirm, snippet.title)) },
                confirmButton = {
                    TextButton(onClick = soundClick {
                        model.deleteSnippet(snippet.id)
                        // If the deleted snippet is the one loaded into the editor draft, the
                        // draft is wiped. Otherwise a later save would still pass the deleted
                        // snippet's id to saveSnippet.
                        if (snippetEditorId == snippet.id) {
                            snippetEditorId = null
                            snippetEditorTitle = ""
                            snippetEditorContent = ""
                            snippetEditorAppendEnter = false
                        }
                        selectedSnippet = null
                    }) {
                        Text("删除")
                    }
                },
                dismissButton = {
                    TextButton(onClick = soundClick { selectedSnippet = null }) {
                        Text("取消")
                    }
                }
            )
        }
    }
}
