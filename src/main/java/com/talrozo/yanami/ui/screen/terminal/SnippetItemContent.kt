/*
 * Builds one row of the lazy snippet list. It reads the snippet at `index`, which must be a valid
 * position in `items`. It then hands that snippet, the connection flag and three callbacks bound
 * to it to SnippetListItem.
 */
package com.talrozo.yanami.ui.screen.terminal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.talrozo.yanami.domain.model.TerminalSnippet

internal class SnippetItemContent(
    private val items: List<TerminalSnippet>,
    private val isConnected: Boolean,
    private val onStartEdit: (TerminalSnippet) -> Unit,
    private val onDeleteRequest: (TerminalSnippet) -> Unit,
    private val onSend: (TerminalSnippet) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val snippet = items[index]
        // `remember`, keyed on both the handler and the snippet, keeps the same bound lambda
        // across recompositions until either key changes, so the row receives stable callbacks.
        val startEdit = remember(onStartEdit, snippet) { { onStartEdit(snippet) } }
        val deleteRequest = remember(onDeleteRequest, snippet) { { onDeleteRequest(snippet) } }
        val send = remember(onSend, snippet) { { onSend(snippet) } }
        SnippetListItem(
            snippet,
            isConnected,
            startEdit,
            deleteRequest,
            send
        )
    }
}
