package com.talrozo.yanami.ui.screen.nodelist

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.talrozo.yanami.data.local.ServerStore
import com.talrozo.yanami.data.remote.KomariClient
import com.talrozo.yanami.domain.model.Node
import com.talrozo.yanami.domain.model.toNode
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

object NodeListContract {
    enum class StatusFilter { ALL, ONLINE, OFFLINE }

    data class State(
        val isLoading: Boolean = true,
        val error: String? = null,
        val nodes: List<Node> = emptyList(),
        val query: String = "",
        val selectedGroup: String? = null,
        val statusFilter: StatusFilter = StatusFilter.ALL,
        val isAllExpanded: Boolean = false
    ) {
        val groups: List<String> get() = nodes.map { it.group }.filter { it.isNotEmpty() }.distinct()

        /** The nodes that match the search text (name), the group and the status filter. */
        val displayedNodes: List<Node>
            get() = nodes.filter { node ->
                node.name.contains(query.trim(), ignoreCase = true) &&
                    (selectedGroup == null || node.group == selectedGroup) &&
                    when (statusFilter) {
                        StatusFilter.ALL -> true
                        StatusFilter.ONLINE -> node.online
                        StatusFilter.OFFLINE -> !node.online
                    }
            }
    }

    sealed interface Event {
        data class NodeClicked(val uuid: String) : Event
        data class QueryChanged(val query: String) : Event
        data class GroupSelected(val group: String?) : Event
        data class StatusFilterChanged(val filter: StatusFilter) : Event
        data object ToggleExpandAll : Event
        data object Refresh : Event
    }
}

/**
 * 当前服务器的节点：/api/nodes 与 /api/clients 的在线状态和最新报告
 */
class NodeListViewModel(private val client: KomariClient, private val servers: ServerStore) : ScreenModel {
    private val _state = MutableStateFlow(NodeListContract.State())
    val state = _state.asStateFlow()

    /** Nodes the user opened; the screen pushes their detail. */
    val openedNodes = Channel<Node>(Channel.UNLIMITED)

    init {
        load()
    }

    fun onEvent(event: NodeListContract.Event) {
        when (event) {
            is NodeListContract.Event.NodeClicked -> _state.value.nodes.find { it.uuid == event.uuid }?.let(openedNodes::trySend)
            is NodeListContract.Event.QueryChanged -> _state.update { it.copy(query = event.query) }
            is NodeListContract.Event.GroupSelected -> _state.update { it.copy(selectedGroup = event.group) }
            is NodeListContract.Event.StatusFilterChanged -> _state.update { it.copy(statusFilter = event.filter) }
            NodeListContract.Event.ToggleExpandAll -> _state.update { it.copy(isAllExpanded = !it.isAllExpanded) }
            NodeListContract.Event.Refresh -> load()
        }
    }

    private fun load() {
        _state.update { it.copy(isLoading = true, error = null) }
        screenModelScope.launch {
            try {
                val server = checkNotNull(servers.active) { "no server selected" }
                val nodes = client.nodes(server)
                val clients = client.clients(server)
                val loaded = nodes.map { it.toNode(it.uuid in clients.online, clients.data[it.uuid]) }
                _state.update { it.copy(isLoading = false, nodes = loaded) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.message ?: e.toString()) }
            }
        }
    }
}
