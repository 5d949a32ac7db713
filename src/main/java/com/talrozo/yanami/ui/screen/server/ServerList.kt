/*
 * Lists the saved servers and lets the user pick, add, edit or delete one. The screen model
 * exposes ServerStore's state flow directly, so the grid redraws whenever the store changes, and
 * its events write back through store.update. Tapping a card marks that server active and opens
 * the node list. A delete goes through a confirm dialog, and the server it targets is held in
 * remembered local state. ServerCard draws one entry, and the empty-state content takes the place
 * of the grid when no server exists.
 */
package com.talrozo.yanami.ui.screen.server

import android.content.Context
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.talrozo.yanami.R
import com.talrozo.yanami.data.local.ServerStore
import com.talrozo.yanami.domain.model.Server
import com.talrozo.yanami.ui.screen.nodelist.NodeListScreen
import com.talrozo.yanami.ui.screen.server.ComposableSingletonsServerListScreenKt as Lambdas
import com.talrozo.yanami.ui.screen.settings.SettingsScreen
import com.talrozo.yanami.ui.screen.soundClick
import com.talrozo.yanami.ui.screen.toast
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable

/**
 * activeId is null when nothing is selected. Delete clears it when it removes that very server.
 */
object ServerListContract {
    /** Also what the server store keeps. */
    @Serializable
    data class State(
        val servers: List<Server> = emptyList(),
        val activeId: String? = null
    )

    sealed interface Event {
        data class Select(val id: String) : Event
        data class Delete(val id: String) : Event
    }
}

/**
 * Holds no state of its own; every change goes straight to the store.
 */
class ServerListViewModel(private val context: Context, private val store: ServerStore) : ScreenModel {
    val state: StateFlow<ServerListContract.State> = store.state

    fun onEvent(event: ServerListContract.Event) {
        // Select only sets activeId and does not check that the id is in the list.
        when (event) {
            is ServerListContract.Event.Select -> store.update { it.copy(activeId = event.id) }
            is ServerListContract.Event.Delete -> {
                // Removes the server and clears activeId only if it pointed at that server. For
                // example, with servers a and b and a active, deleting a leaves b with no active
                // server, while deleting b leaves a active.
                store.update { s ->
                    s.copy(servers = s.servers.filterNot { it.id == event.id }, activeId = s.activeId.takeUnless { it == event.id })
                }
                context.toast(context.getString(R.string.server_deleted))
            }
        }
    }
}

/**
 * 服务器管理屏幕
 */
class ServerListScreen : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val model = koinScreenModel<ServerListViewModel>()
        val state by model.state.collectAsState()
        val navigator = LocalNavigator.currentOrThrow
        // The server awaiting delete confirmation. While it is non-null, the dialog below is
        // shown.
        var deleting by remember { mutableStateOf<Server?>(null) }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = Lambdas.titleText,
                    actions = {
                        IconButton(onClick = soundClick { navigator.push(SettingsScreen()) }, content = Lambdas.settingsIcon)
                    }
                )
            },
            floatingActionButton = {
                FloatingActionButton(onClick = soundClick { navigator.push(AddServerScreen()) }, content = Lambdas.addIcon)
            }
        ) { padding ->
            Box(Modifier.padding(padding)) {
                if (state.servers.isEmpty()) {
                    Lambdas.emptyStateFill(this)
                } else {
                    // Adaptive fits as many columns of at least 300 dp as the width allows; a 700
                    // dp wide screen gets two, for example.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(300.dp),
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The spacers span the whole row, so they pad above and below the grid
                        // instead of taking a cell.
                        item(span = { GridItemSpan(maxLineSpan) }, content = Lambdas.topSpacer)
                        // Keyed by id, so each card keeps its identity when servers are added or
                        // removed.
                        items(state.servers, key = { it.id }) { server ->
                            ServerCard(
                                server = server,
                                active = server.id == state.activeId,
                                onClick = soundClick {
                                    // Selects before pushing, so activeId is already written to
                                    // the store when NodeListScreen opens.
                                    model.onEvent(ServerListContract.Event.Select(server.id))
                                    navigator.push(NodeListScreen())
                                },
                                onEdit = soundClick { navigator.push(AddServerScreen(server.id)) },
                                onDelete = soundClick { deleting = server }
                            )
                        }
                        item(span = { GridItemSpan(maxLineSpan) }, content = Lambdas.bottomSpacer)
                    }
                }
            }
        }

        // Dismissing, Cancel and Delete all clear deleting, but only Delete sends the event.
        deleting?.let { server ->
            AlertDialog(
                onDismissRequest = { deleting = null },
                title = Lambdas.deleteTitleText,
                text = { Text(stringResource(R.string.server_delete_confirm, server.name)) },
                confirmButton = {
                    TextButton(
                        onClick = soundClick {
                            model.onEvent(ServerListContract.Event.Delete(server.id))
                            deleting = null
                        },
                        content = Lambdas.deleteButtonText
                    )
                },
                dismissButton = { TextButton(onClick = soundClick { deleting = null }, content = Lambdas.cancelButtonText) }
            )
        }
    }
}

/**
 * Shows the active badge only for the server whose id matches activeId.
 */
@Composable
private fun ServerCard(server: Server, active: Boolean, onClick: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the name all the spare width, which pushes the badge to the
                // right edge.
                Text(server.name, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                if (active) {
                    Surface(color = MaterialTheme.colorScheme.primaryContainer, shape = MaterialTheme.shapes.small) {
                        Text(
                            stringResource(R.string.server_active_badge),
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                        )
                    }
                }
            }
            Text(server.baseUrl, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The edit and delete buttons sit at the end of the row, under the URL.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                IconButton(onClick = onEdit, content = Lambdas.editIcon)
                IconButton(onClick = onDelete, content = Lambdas.deleteIcon)
            }
        }
    }
}

/**
 * Centred title and subtitle; the caller's modifier sets its size.
 */
@Composable
fun EmptyState(modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.server_empty_title), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.server_empty_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Preview
@Composable
private fun EmptyStatePreview() = Lambdas.emptyStatePreview()
