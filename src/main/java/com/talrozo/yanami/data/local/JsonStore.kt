package com.talrozo.yanami.data.local

import android.content.Context
import com.talrozo.yanami.data.remote.json
import com.talrozo.yanami.domain.model.Server
import com.talrozo.yanami.domain.model.TerminalSnippet
import com.talrozo.yanami.ui.screen.server.ServerListContract
import com.talrozo.yanami.ui.screen.settings.SettingsContract
import kotlinx.coroutines.flow.*
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

/**
 * 一个值，以 JSON 保存在 SharedPreferences 中，重启后仍在
 */
open class JsonStore<T>(context: Context, private val key: String, private val serializer: KSerializer<T>, default: T) {
    private val prefs = context.getSharedPreferences("yanami", Context.MODE_PRIVATE)
    private val flow = MutableStateFlow(
        prefs.getString(key, null)?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() } ?: default
    )

    val state: StateFlow<T> = flow.asStateFlow()

    fun update(change: (T) -> T) {
        val value = flow.updateAndGet(change)
        prefs.edit().putString(key, json.encodeToString(serializer, value)).apply()
    }
}

class ServerStore(context: Context) :
    JsonStore<ServerListContract.State>(context, "servers", ServerListContract.State.serializer(), ServerListContract.State()) {
    val active: Server? get() = state.value.run { servers.find { it.id == activeId } }

    /** Adds the server, or replaces the one with its id. */
    fun save(server: Server) = update { s ->
        s.copy(servers = if (s.servers.any { it.id == server.id }) s.servers.map { if (it.id == server.id) server else it } else s.servers + server)
    }
}

class SnippetStore(context: Context) :
    JsonStore<List<TerminalSnippet>>(context, "snippets", ListSerializer(TerminalSnippet.serializer()), emptyList())

class SettingsStore(context: Context) :
    JsonStore<SettingsContract.State>(context, "settings", SettingsContract.State.serializer(), SettingsContract.State())
