/*
 * Two login forms for a server entry. One re-enters credentials for a saved server whose session
 * has lapsed, and the other adds or edits a server. Each screen gets its screen model from Koin
 * with the server id as a parameter, collects the model's state flow and sends events back. On
 * submit the model logs in through KomariClient on screenModelScope, saves the server with the
 * returned session token to ServerStore and shows a toast with the outcome. Setting done to true
 * is what makes a screen pop itself. FormColumn and FormField are the layout pieces both forms
 * share.
 */
package com.talrozo.yanami.ui.screen.server

import android.content.Context
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.talrozo.yanami.R
import com.talrozo.yanami.data.local.ServerStore
import com.talrozo.yanami.data.remote.ApiException
import com.talrozo.yanami.data.remote.KomariClient
import com.talrozo.yanami.domain.model.Server
import com.talrozo.yanami.ui.screen.server.ComposableSingletonsServerReLoginScreenKt as Lambdas
import com.talrozo.yanami.ui.screen.soundClick
import com.talrozo.yanami.ui.screen.toast
import java.util.UUID
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

/**
 * requires2fa starts false and is turned on only by a failed login that points at 2FA, which
 * reveals the code field. isSubmitting disables the button while a login runs.
 */
object ServerReLoginContract {
    data class State(
        val serverName: String = "",
        val baseUrl: String = "",
        val username: String = "",
        val password: String = "",
        val requires2fa: Boolean = false,
        val twoFactorCode: String = "",
        val isSubmitting: Boolean = false,
        val done: Boolean = false
    )

    sealed interface Event {
        data class UsernameChanged(val value: String) : Event
        data class PasswordChanged(val value: String) : Event
        data class TwoFactorCodeChanged(val value: String) : Event
        /**
         * Submit carries no data, because the model reads the fields from its own current state.
         */
        data object Submit : Event
    }
}

/**
 * 会话失效后重新登录（服务器回答 401 时打开）
 */
class ServerReLoginViewModel(
    private val serverId: String,
    private val context: Context,
    private val client: KomariClient,
    private val store: ServerStore
) : ScreenModel {
    /**
     * Looks the server up in the store again on every read. first throws NoSuchElementException
     * when no server has this id, so the screen must only be opened for an id the store holds.
     */
    private val server get() = store.state.value.servers.first { it.id == serverId }
    /**
     * The form starts from the stored name, URL, username and password, with the 2FA and progress
     * flags at their defaults.
     */
    private val _state = MutableStateFlow(
        server.let { ServerReLoginContract.State(it.name, it.baseUrl, it.username, it.password) }
    )
    val state = _state.asStateFlow()

    fun onEvent(event: ServerReLoginContract.Event) {
        when (event) {
            is ServerReLoginContract.Event.UsernameChanged -> _state.update { it.copy(username = event.value) }
            is ServerReLoginContract.Event.PasswordChanged -> _state.update { it.copy(password = event.value) }
            is ServerReLoginContract.Event.TwoFactorCodeChanged -> _state.update { it.copy(twoFactorCode = event.value) }
            ServerReLoginContract.Event.Submit -> submit()
        }
    }

    private fun submit() {
        // Snapshot taken before the flag flips, so the login uses the fields as they were at the
        // tap.
        val s = _state.value
        _state.update { it.copy(isSubmitting = true) }
        screenModelScope.launch {
            try {
                // Username and 2FA code are trimmed, but the password is sent as typed. An empty
                // code is passed when 2FA was never asked for.
                val token = client.login(s.baseUrl, s.username.trim(), s.password, s.twoFactorCode.trim())
                // Copies the server read from the store, so the stored fields this form doesn't
                // show are kept. Only username, password and session token are replaced.
                store.save(server.copy(username = s.username.trim(), password = s.password, sessionToken = token))
                context.toast(context.getString(R.string.server_relogin_success))
                _state.update { it.copy(isSubmitting = false, done = true) }
            } catch (e: Exception) {
                // A 2FA request is recognised only as an ApiException with code 401 whose message
                // contains "2FA" in any case. For example, code 401 with message "need 2fa"
                // counts, but code 403 with the same message does not.
                val need2fa = e is ApiException && e.code == 401 && e.message.orEmpty().contains("2FA", ignoreCase = true)
                context.toast(if (need2fa) context.getString(R.string.server_relogin_need_2fa) else context.getString(R.string.server_relogin_failed, e.message))
                // requires2fa only ever turns on here, so once the code field appears, a later
                // failure without the hint keeps it shown.
                _state.update { it.copy(isSubmitting = false, requires2fa = it.requires2fa || need2fa) }
            }
        }
    }
}

/**
 * When done becomes true, the LaunchedEffect pops the screen once. The back button pops without
 * saving.
 */
class ServerReLoginScreen(private val serverId: String) : Screen {
    @Composable
    override fun Content() {
        val model = koinScreenModel<ServerReLoginViewModel> { parametersOf(serverId) }
        val state by model.state.collectAsState()
        val navigator = LocalNavigator.currentOrThrow
        if (state.done) LaunchedEffect(Unit) { navigator.pop() }
        ServerReLoginContent(state, model::onEvent, onNavigateBack = { navigator.pop() })
    }
}

/**
 * Stateless: it draws only what the given state holds and reports every input through onEvent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerReLoginContent(
    state: ServerReLoginContract.State,
    onEvent: (ServerReLoginContract.Event) -> Unit,
    onNavigateBack: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = Lambdas.titleText,
                navigationIcon = { IconButton(onClick = soundClick(onNavigateBack), content = Lambdas.backIcon) }
            )
        }
    ) { padding ->
        FormColumn(Modifier.padding(padding)) {
            Text(stringResource(R.string.server_relogin_desc))
            // Names the target server and URL, which come from the store and cannot be edited on
            // this form.
            Text(stringResource(R.string.server_relogin_target, state.serverName, state.baseUrl))
            FormField(state.username, { onEvent(ServerReLoginContract.Event.UsernameChanged(it)) }, Lambdas.usernameLabel, Lambdas.usernameIcon)
            FormField(
                state.password, { onEvent(ServerReLoginContract.Event.PasswordChanged(it)) }, Lambdas.passwordLabel, Lambdas.passwordIcon,
                secret = true
            )
            if (state.requires2fa) {
                FormField(
                    state.twoFactorCode, { onEvent(ServerReLoginContract.Event.TwoFactorCodeChanged(it)) }, Lambdas.twoFactorLabel,
                    Lambdas.twoFactorIcon, placeholder = Lambdas.twoFactorHint
                )
            }
            // Disabled while isSubmitting, so another login cannot be started until the current
            // one ends.
            Button(
                onClick = soundClick { onEvent(ServerReLoginContract.Event.Submit) },
                enabled = !state.isSubmitting,
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.server_relogin_action)) }
        }
    }
}

/**
 * Scroll is applied before padding, so the 16 dp inset scrolls together with the content. Children
 * are spaced 12 dp apart.
 */
@Composable
internal fun FormColumn(modifier: Modifier, content: @Composable () -> Unit) {
    Column(
        modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) { content() }
}

/**
 * A single-line, full-width outlined field. With secret set, the text is shown masked by
 * PasswordVisualTransformation, while value still holds the real text.
 */
@Composable
internal fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    icon: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    secret: Boolean = false
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = label,
        leadingIcon = icon,
        placeholder = placeholder,
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}

@Preview
@Composable
private fun ServerReLoginPreview() = Lambdas.previewContent()

/**
 * Like the re-login form, but name and URL are editable and the 2FA field is always shown.
 */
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

    // Edit carries a function from the old state to the new one, so a single event type covers
    // every field.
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
    /**
     * Editing starts from the stored server with this id. A null id, or an id the store doesn't
     * hold, gives an empty form.
     */
    private val _state = MutableStateFlow(
        store.state.value.servers.find { it.id == serverId }
            ?.let { AddServerContract.State(it.name, it.baseUrl, it.username, it.password) } ?: AddServerContract.State()
    )
    val state = _state.asStateFlow()

    /**
     * The Edit function runs inside MutableStateFlow.update, which may call it more than once
     * under contention, so it should do no more than copy the state.
     */
    fun onEvent(event: AddServerContract.Event) {
        when (event) {
            is AddServerContract.Event.Edit -> _state.update(event.change)
            AddServerContract.Event.Save -> save()
        }
    }

    private fun save() {
        // Name, URL and username are trimmed for the save only. The password is left as typed, and
        // the form keeps the untrimmed text.
        val s = _state.value.run { copy(name = name.trim(), baseUrl = baseUrl.trim(), username = username.trim()) }
        // All four fields must be non-blank; a name of three spaces fails, for example. The 2FA
        // code is optional.
        if (listOf(s.name, s.baseUrl, s.username, s.password).any { it.isBlank() }) {
            // Returns before isSaving is set, so nothing is launched and the button stays enabled.
            return context.toast(context.getString(R.string.add_server_fill_required))
        }
        _state.update { it.copy(isSaving = true) }
        screenModelScope.launch {
            try {
                val token = client.login(s.baseUrl, s.username, s.password, s.twoFactorCode.trim())
                // An edit reuses the existing id, while a new server gets a random UUID string.
                store.save(Server(serverId ?: UUID.randomUUID().toString(), s.name, s.baseUrl, s.username, s.password, token))
                context.toast(context.getString(if (serverId == null) R.string.add_server_saved else R.string.server_updated))
                _state.update { it.copy(isSaving = false, done = true) }
            } catch (e: Exception) {
                context.toast(context.getString(R.string.add_server_save_failed, e.message))
                // On failure nothing is saved, and the form keeps its values so the user can
                // correct them and try again.
                _state.update { it.copy(isSaving = false) }
            }
        }
    }
}

/**
 * A null id opens the add form and any other id opens the edit form. The title and the saved toast
 * follow the same test.
 */
class AddServerScreen(private val serverId: String? = null) : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val model = koinScreenModel<AddServerViewModel> { parametersOf(serverId) }
        val state by model.state.collectAsState()
        val navigator = LocalNavigator.currentOrThrow
        if (state.done) LaunchedEffect(Unit) { navigator.pop() }
        // Wraps a field change in an Edit event, so each FormField only supplies its own copy
        // call.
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
