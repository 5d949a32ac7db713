package com.talrozo.yanami.ui.screen.server

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.talrozo.yanami.R
import com.talrozo.yanami.data.local.ServerStore
import com.talrozo.yanami.data.remote.KomariClient
import com.talrozo.yanami.domain.model.Server
import com.talrozo.yanami.ui.screen.server.ComposableSingletonsServerReLoginScreenKt as Lambdas
import com.talrozo.yanami.ui.screen.soundClick
import com.talrozo.yanami.ui.screen.toast
import java.util.UUID
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

object AddServerContract {
    data class State(
        val name: String = "",
        val baseUrl: String = "",
        val username: String = "",
        val password: String = "",
        val twoFactorCode: String = "",
        val isSaving: Boolean = false,
        val done: Boolean = false
    )

    sealed interface Event {
        /** A change to the form's fields. */
        data class Edit(val change: (State) -> State) : Event
        data object Save : Event
    }
}

/**
 * 添加或编辑服务器：登录后保存服务器及其会话
 */
class AddServerViewModel(
    private val serverId: String?,
    private val context: Context,
    private val client: KomariClient,
    private val store: ServerStore
) : ScreenModel {
    private val _state = MutableStateFlow(
        store.state.value.servers.find { it.id == serverId }
            ?.let { AddServerContract.State(it.name, it.baseUrl, it.username, it.password) } ?: AddServerContract.State()
    )
    val state = _state.asStateFlow()

    fun onEvent(event: AddServerContract.Event) {
        when (event) {
            is AddServerContract.Event.Edit -> _state.update(event.change)
            AddServerContract.Event.Save -> save()
        }
    }

    private fun save() {
        val s = _state.value.run { copy(name = name.trim(), baseUrl = baseUrl.trim(), username = username.trim()) }
        if (listOf(s.name, s.baseUrl, s.username, s.password).any { it.isBlank() }) {
            return context.toast(context.getString(R.string.add_server_fill_required))
        }
        _state.update { it.copy(isSaving = true) }
        screenModelScope.launch {
            try {
                val token = client.login(s.baseUrl, s.username, s.password, s.twoFactorCode.trim())
                store.save(Server(serverId ?: UUID.randomUUID().toString(), s.name, s.baseUrl, s.username, s.password, token))
                context.toast(context.getString(if (serverId == null) R.string.add_server_saved else R.string.server_updated))
                _state.update { it.copy(isSaving = false, done = true) }
            } catch (e: Exception) {
                context.toast(context.getString(R.string.add_server_save_failed, e.message))
                _state.update { it.copy(isSaving = false) }
            }
        }
    }
}

class AddServerScreen(private val serverId: String? = null) : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val model = koinScreenModel<AddServerViewModel> { parametersOf(serverId) }
        val state by model.state.collectAsState()
        val navigator = LocalNavigator.currentOrThrow
        if (state.done) LaunchedEffect(Unit) { navigator.pop() }
        val edit = { change: (AddServerContract.State) -> AddServerContract.State -> model.onEvent(AddServerContract.Event.Edit(change)) }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(if (serverId == null) R.string.server_add else R.string.server_edit)) },
                    navigationIcon = { IconButton(onClick = soundClick { navigator.pop() }, content = Lambdas.backIcon) }
                )
            }
        ) { padding ->
            FormColumn(Modifier.padding(padding)) {
                FormField(state.name, { v -> edit { it.copy(name = v) } }, { Text(stringResource(R.string.add_server_name_label)) },
                    placeholder = { Text(stringResource(R.string.add_server_name_hint)) })
                FormField(state.baseUrl, { v -> edit { it.copy(baseUrl = v) } }, { Text(stringResource(R.string.add_server_url_label)) },
                    placeholder = { Text(stringResource(R.string.add_server_url_hint)) })
                FormField(state.username, { v -> edit { it.copy(username = v) } }, Lambdas.usernameLabel, Lambdas.usernameIcon)
                FormField(state.password, { v -> edit { it.copy(password = v) } }, Lambdas.passwordLabel, Lambdas.passwordIcon, secret = true)
                FormField(state.twoFactorCode, { v -> edit { it.copy(twoFactorCode = v) } }, Lambdas.twoFactorLabel, Lambdas.twoFactorIcon,
                    placeholder = Lambdas.twoFactorHint)
                Button(
                    onClick = soundClick { model.onEvent(AddServerContract.Event.Save) },
                    enabled = !state.isSaving,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(stringResource(R.string.action_save)) }
            }
        }
    }
}
