/*
 * Renders the node card for one grid index, passing the shared expand-all flag to every card. A
 * click goes through soundClick and then sends a NodeClicked event carrying that node's uuid to
 * the view model.
 */
package com.talrozo.yanami.ui.screen.nodelist

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.talrozo.yanami.domain.model.Node
import com.talrozo.yanami.ui.screen.soundClick

class NodeListItemContent(
    private val items: List<Node>,
    private val viewModel: NodeListViewModel,
    private val isAllExpanded: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val node = items[index]
        // The lambda captures this node, so each card reports its own uuid.
        val onClick = { viewModel.onEvent(NodeListContract.Event.NodeClicked(node.uuid)) }
        NodeCard(node, soundClick(onClick), isAllExpanded)
    }
}
