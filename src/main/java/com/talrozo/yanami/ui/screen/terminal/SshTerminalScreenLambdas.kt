/*
 * Compose previews for the SSH terminal screen, built from composable lambdas stored as top-level
 * values and rendered with fixed sample data and no-op callbacks. The internal values are shared
 * with other files in the module, while the private ones stay inside this file. screenScaffold
 * combines the top bar title, navigation icon, actions and body into one Scaffold, and
 * previewTailLogDialog shows the snippet editor on its own. The two @Preview functions at the end
 * only invoke these lambdas. The file opt-in enables the experimental Material 3 APIs used here,
 * such as TopAppBar.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.talrozo.yanami.ui.screen.terminal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.tooling.preview.Preview
import com.talrozo.yanami.R
import com.talrozo.yanami.domain.model.TerminalSnippet

/**
 * Sample snippets for the sidebar preview, with distinct ids "1" and "2". Both set appendEnter to
 * true.
 */
private val previewSnippets = listOf(
    TerminalSnippet("1", "tail-log", "tail -n 200 /var/log/yanami/app.log", appendEnter = true),
    TerminalSnippet("2", "disk", "df -h", appendEnter = true),
)
/**
 * Each lambda resolves stringResource only when it is invoked, so it must run inside a composition
 * and cannot be read as plain text outside one.
 */
private val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back)) }
private val disconnectIcon: @Composable () -> Unit = { Icon(Icons.Filled.LinkOff, contentDescription = stringResource(R.string.ssh_disconnect_title)) }
private val rebootIcon: @Composable () -> Unit = { Icon(Icons.Filled.RestartAlt, contentDescription = stringResource(R.string.ssh_reboot_title)) }
private val snippetsIcon: @Composable () -> Unit = { Icon(Icons.Filled.Code, contentDescription = stringResource(R.string.terminal_snippets_title)) }
/**
 * Unlike its neighbours, this label is a hard-coded literal rather than a string resource, so it
 * does not follow the device locale. The RowScope receiver lets it be passed directly as button
 * content.
 */
private val returnButtonText: @Composable RowScope.() -> Unit = { Text("返回", color = Color.White) }
private val disconnectTitleText: @Composable () -> Unit = { Text(stringResource(R.string.ssh_disconnect_title)) }
private val disconnectConfirmText: @Composable () -> Unit = { Text(stringResource(R.string.ssh_disconnect_confirm)) }
private val confirmButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_confirm)) }
private val cancelButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
private val rebootTitleText: @Composable () -> Unit = { Text(stringResource(R.string.ssh_reboot_title)) }
private val rebootConfirmText: @Composable () -> Unit = { Text(stringResource(R.string.ssh_reboot_confirm)) }
private val deleteButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_delete)) }
private val snippetDeleteTitleText: @Composable () -> Unit = { Text(stringResource(R.string.terminal_snippet_delete_title)) }
/**
 * These are internal rather than private, so composables elsewhere in the module, such as the
 * snippet sidebar and editor, can reuse the same icons and labels.
 */
internal val snippetCreateIcon: @Composable () -> Unit = { Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.terminal_snippet_create)) }
internal val snippetsCloseIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.terminal_snippets_close)) }
internal val snippetNameLabelText: @Composable () -> Unit = { Text(stringResource(R.string.terminal_snippet_name_label)) }
internal val snippetContentLabelText: @Composable () -> Unit = { Text(stringResource(R.string.terminal_snippet_content_label)) }
internal val cancelTextButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_cancel)) }
internal val editIcon: @Composable () -> Unit = { Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.action_edit)) }
internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.action_delete)) }
/**
 * Receives the Scaffold's inner padding, so the black terminal area starts below the top bar.
 * SnippetsSidebar is the Box's last child, so it is drawn on top of the terminal column.
 */
private val screenContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
    Box(modifier = Modifier.fillMaxSize().padding(innerPadding).background(Color.Black)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Sample terminal output filling the space above the toolbar
            Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(16.dp)) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Color values are ARGB hex, so 0xFF means fully opaque. The same green
                        // marks the prompt header and the active service line.
                        Icon(Icons.AutoMirrored.Filled.Notes, contentDescription = null, tint = Color(0xFF54C27A))
                        Text(text = "ssh root@tokyo-edge-01", color = Color(0xFF54C27A), style = MaterialTheme.typography.bodyMedium)
                    }
                    Text(text = "Last login: 2026-03-21 09:42:13 from 192.168.10.5", color = Color(0xFFBDBDBD), style = MaterialTheme.typography.bodySmall)
                    Text(text = "root@tokyo-edge-01:~# uname -a", color = Color.White, style = MaterialTheme.typography.bodyMedium)
                    Text(text = "Linux tokyo-edge-01 6.6.12-amd64 #1 SMP PREEMPT_DYNAMIC x86_64 GNU/Linux", color = Color(0xFFBDBDBD), style = MaterialTheme.typography.bodySmall)
                    Text(text = "root@tokyo-edge-01:~# systemctl status nginx --no-pager", color = Color.White, style = MaterialTheme.typography.bodyMedium)
                    Text(text = "active (running) since Fri 2026-03-20 18:04:08 JST; 15h ago", color = Color(0xFF54C27A), style = MaterialTheme.typography.bodySmall)
                    Text(text = "root@tokyo-edge-01:~#", color = Color.White, style = MaterialTheme.typography.bodyMedium)
                }
            }
            HorizontalDivider(thickness = 0.5.dp, color = Color.DarkGray)
            // The toolbar shows a frozen state with Ctrl highlighted and Alt and Fn off.
            // cursorKeysApplicationMode is passed as a lambda that always returns false, so the
            // mode is read when needed rather than fixed at call time.
            SpecialKeysToolbar(
                ctrlActive = true,
                altActive = false,
                fnMode = false,
                onInput = {},
                onToggleCtrl = {},
                onToggleAlt = {},
                onToggleFn = {},
                cursorKeysApplicationMode = { false },
                modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primaryContainer),
            )
        }
        // Forced open and connected so the preview shows the expanded sidebar listing
        // previewSnippets. All callbacks are no-ops.
        SnippetsSidebar(
            open = true,
            snippets = previewSnippets,
            connected = true,
            onClose = {},
            onNew = {},
            onEdit = {},
            onDelete = {},
            onRun = {},
        )
    }
}
/**
 * maxLines = 1 with an ellipsis keeps a long host title on one line, so it does not push the
 * status line down or crowd the action icons.
 */
private val topBarContent: @Composable () -> Unit = {
    Column(modifier = Modifier, horizontalAlignment = Alignment.Start) {
        Text(
            text = "Tokyo Edge 01",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium,
        )
        // The status label is a literal rather than a string resource, like returnButtonText.
        Text(
            text = "已连接",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
/**
 * The back button wraps backIcon, and its click does nothing in the preview.
 */
private val topBarNavigationIcon: @Composable () -> Unit = {
    IconButton(onClick = {}) { backIcon() }
}
/**
 * The three actions have no-op clicks. The disconnect and reboot buttons pass enabled = true
 * explicitly, so the preview shows them as active.
 */
private val topBarActions: @Composable RowScope.() -> Unit = {
    IconButton(onClick = {}, enabled = true) { disconnectIcon() }
    IconButton(onClick = {}, enabled = true) { rebootIcon() }
    IconButton(onClick = {}) { snippetsIcon() }
}
/**
 * Zero contentWindowInsets stops the Scaffold from adding system-bar insets to innerPadding, so
 * screenContent is offset only by the top bar.
 */
private val screenScaffold: @Composable () -> Unit = {
    Scaffold(
        topBar = {
            TopAppBar(
                title = topBarContent,
                navigationIcon = topBarNavigationIcon,
                actions = topBarActions,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        content = screenContent,
    )
}
/**
 * A backdrop at 0.96 alpha almost hides what lies beneath the dialog. id = null presents the
 * editor as for a new snippet, and appendEnter is false here even though the sample snippets use
 * true.
 */
private val previewTailLogDialog: @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface.copy(alpha = 0.96f))) {
        SnippetEditorDialog(
            title = "tail-log",
            content = "tail -n 200 /var/log/yanami/app.log",
            id = null,
            appendEnter = false,
            onDismiss = {},
            onTitleChange = {},
            onContentChange = {},
            onAppendEnterChange = {},
            onSave = {},
        )
    }
}

/**
 * Renders the full screen scaffold, with the sidebar open over the terminal.
 */
@Preview
@Composable
private fun SshTerminalScreenPreview() = screenScaffold()

/**
 * Renders only the snippet editor, filled with the tail-log sample.
 */
@Preview
@Composable
private fun SnippetEditorDialogPreview() = previewTailLogDialog()
