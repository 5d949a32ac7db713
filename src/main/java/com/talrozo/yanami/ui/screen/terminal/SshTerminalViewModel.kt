/*
 * Drives one remote terminal screen. init opens a WebSocket through the client for the active
 * server and this node's uuid. Every socket callback is replayed on the screen model's scope, so
 * only the current socket may change state or the terminal session. Incoming frames, text or
 * binary, are appended as bytes to the session held by TerminalBridge, whose text-changed callback
 * the view sets to redraw itself. Keystrokes pass through sendInput, which applies the one-shot
 * Ctrl and Alt flags from State, and then through sendRawInput; snippets live in SnippetStore,
 * which the init block mirrors into State.
 */
package com.talrozo.yanami.ui.screen.terminal

import android.content.Context
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.navigator.Navigator
import com.talrozo.yanami.R
import com.talrozo.yanami.data.local.ServerStore
import com.talrozo.yanami.data.local.SnippetStore
import com.talrozo.yanami.data.remote.KomariClient
import com.talrozo.yanami.domain.model.TerminalSnippet
import com.talrozo.yanami.ui.screen.server.ServerReLoginScreen
import com.termux.terminal.TerminalSession
import com.termux.terminal.TerminalSessionClient
import java.util.UUID
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import okhttp3.*
import okio.ByteString
import okio.ByteString.Companion.toByteString

object SshTerminalContract {
    data class State(
        val isConnecting: Boolean = false,
        val isConnected: Boolean = false,
        val error: String? = null,
        val fontSize: Int = 14,
        val ctrlActive: Boolean = false,
        val altActive: Boolean = false,
        val fnMode: Boolean = false,
        val isSnippetsPanelOpen: Boolean = false,
        val snippets: List<TerminalSnippet> = emptyList()
    )

    /**
     * Each event flips or sets exactly one flag of State; onEvent handles them all inside a single
     * update.
     */
    sealed interface Event {
        data object ToggleSnippetsPanel : Event
        data class SetSnippetsPanelOpen(val open: Boolean) : Event
        data object ToggleCtrl : Event
        data object ToggleAlt : Event
        data object ToggleFn : Event
    }
}

/**
 * Joins the terminal session to its view: the session's client, which tells the view to redraw.
 */
class TerminalBridge : TerminalSessionClient {
    /**
     * The bridge is the session's client, so the session reports its changes back to this same
     * object; the view model appends received bytes to this session.
     */
    val session = TerminalSession(this)
    /**
     * Starts as a no-op, so changes reported before a view sets its callback are dropped.
     */
    private var onTextChanged: () -> Unit = {}

    fun setOnTextChanged(callback: () -> Unit) {
        onTextChanged = callback
    }

    override fun onTextChanged(changedSession: TerminalSession) = onTextChanged()
}

/**
 * 终端：节点的终端 WebSocket，经当前服务器的会话
 */
class SshTerminalViewModel(
    private val uuid: String,
    private val client: KomariClient,
    private val servers: ServerStore,
    private val snippetStore: SnippetStore
) : ScreenModel {
    private val _state = MutableStateFlow(SshTerminalContract.State())
    val state = _state.asStateFlow()
    val terminalBridge = TerminalBridge()
    /**
     * The one live socket. onMain compares every callback's socket with it, so once init replaces
     * it, the late callbacks of the old socket are ignored.
     */
    private var socket: WebSocket? = null

    init {
        // Mirrors the store into State for as long as the screen model lives, so saveSnippet and
        // deleteSnippet show up in the panel without a reload.
        screenModelScope.launch { snippetStore.state.collect { snippets -> _state.update { it.copy(snippets = snippets) } } }
    }

    fun init(context: Context, navigator: Navigator) {
        // init may be called again; the previous socket is cancelled before a new one is opened.
        socket?.cancel()
        // Without an active server no socket is opened and only the error is set.
        val server = servers.active ?: return _state.update { it.copy(error = context.getString(R.string.error_no_server_selected)) }
        // Clears an earlier error so that a stale failure is not shown while connecting.
        _state.update { it.copy(isConnecting = true, isConnected = false, error = null) }
        socket = client.terminal(server, uuid, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) =
                onMain(webSocket) { _state.update { it.copy(isConnecting = false, isConnected = true) } }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) =
                onMain(webSocket) { terminalBridge.session.append(bytes.toByteArray()) }

            override fun onMessage(webSocket: WebSocket, text: String) =
                onMain(webSocket) { terminalBridge.session.append(text.toByteArray()) }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close frame with a normal close (1000); only isConnected is
                // cleared, and error keeps its value.
                webSocket.close(1000, null)
                onMain(webSocket) { _state.update { it.copy(isConnected = false) } }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = onMain(webSocket) {
                // Falls back to the Throwable's toString when it has no message, so error is never
                // null after a failure.
                _state.update { it.copy(isConnecting = false, isConnected = false, error = t.message ?: t.toString()) }
                // The server refused the stored session: log in again.
                if (response?.code == 401) navigator.push(ServerReLoginScreen(server.id))
            }
        })
    }

    /** Runs block on the main thread, unless a newer socket replaced this one. */
    private fun onMain(webSocket: WebSocket, block: () -> Unit) {
        screenModelScope.launch { if (webSocket == socket) block() }
    }

    /**
     * Each branch reads the current state inside update, so two quick toggles of the same flag
     * cancel out instead of being lost.
     */
    fun onEvent(event: SshTerminalContract.Event) = _state.update {
        when (event) {
            SshTerminalContract.Event.ToggleSnippetsPanel -> it.copy(isSnippetsPanelOpen = !it.isSnippetsPanelOpen)
            is SshTerminalContract.Event.SetSnippetsPanelOpen -> it.copy(isSnippetsPanelOpen = event.open)
            SshTerminalContract.Event.ToggleCtrl -> it.copy(ctrlActive = !it.ctrlActive)
            SshTerminalContract.Event.ToggleAlt -> it.copy(altActive = !it.altActive)
            SshTerminalContract.Event.ToggleFn -> it.copy(fnMode = !it.fnMode)
        }
    }

    /** Typed input: the one-shot Ctrl turns a letter into its control code, Alt puts ESC before it. */
    fun sendInput(bytes: ByteArray) {
        val s = _state.value
        var out = bytes
        // Only a single byte from '@' to DEL is masked with 0x1f. For example, 'c' (0x63) and 'C'
        // (0x43) both become 0x03, while multi-byte input such as pasted text passes through
        // unchanged.
        if (s.ctrlActive && out.size == 1 && out[0] in 0x40..0x7f) out = byteArrayOf((out[0].toInt() and 0x1f).toByte())
        // Alt is applied after Ctrl, so Ctrl and Alt with 'c' send ESC followed by 0x03.
        if (s.altActive) out = byteArrayOf(0x1b) + out
        // Both modifiers are one-shot: any input clears them, even input that Ctrl left unchanged.
        if (s.ctrlActive || s.altActive) _state.update { it.copy(ctrlActive = false, altActive = false) }
        sendRawInput(out)
    }

    fun sendRawInput(bytes: ByteArray) {
        // Always sent as a binary frame; with no socket the input is dropped silently.
        socket?.send(bytes.toByteString())
    }

    /** A null id adds a snippet; false when there is nothing to save or no snippet with that id. */
    fun saveSnippet(id: String?, title: String, content: String, appendEnter: Boolean): Boolean {
        // Editing an id that was deleted in the meantime returns false rather than adding the
        // snippet back.
        if (title.isBlank() || content.isBlank() || (id != null && snippetStore.state.value.none { it.id == id })) return false
        val snippet = TerminalSnippet(id ?: UUID.randomUUID().toString(), title, content, appendEnter)
        // A new snippet goes to the end of the list; an edited one keeps its place.
        snippetStore.update { list -> if (id == null) list + snippet else list.map { if (it.id == id) snippet else it } }
        return true
    }

    fun deleteSnippet(id: String) = snippetStore.update { list -> list.filterNot { it.id == id } }

    /** Sends the snippet, then Enter when it asks for it; only while connected. */
    fun runSnippet(snippet: TerminalSnippet) {
        if (!_state.value.isConnected) return
        // Enter is sent as a carriage return, so "ls" with appendEnter goes out as "ls\r".
        sendRawInput((snippet.content + if (snippet.appendEnter) "\r" else "").toByteArray())
    }

    override fun onDispose() {
        // Closes with the normal code 1000 when the screen model is disposed.
        socket?.close(1000, null)
    }
}
