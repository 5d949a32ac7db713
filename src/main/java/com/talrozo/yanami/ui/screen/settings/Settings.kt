/*
 * Edits the appearance settings, dark mode and font scale, and links to the about screen.
 * SettingsViewModel exposes SettingsStore's state flow and turns each event into a copy passed to
 * store.update. The controls are drawn from that state, so they show a change once the store emits
 * it. The two preview functions draw the real cards with sample data, so the chosen look can be
 * seen.
 */
package com.talrozo.yanami.ui.screen.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.talrozo.yanami.R
import com.talrozo.yanami.data.local.SettingsStore
import com.talrozo.yanami.data.remote.dto.*
import com.talrozo.yanami.domain.model.Node
import com.talrozo.yanami.ui.screen.nodelist.ComposableSingletonsNodeListScreen
import com.talrozo.yanami.ui.screen.nodelist.NodeCard
import com.talrozo.yanami.ui.screen.placeholder.PlaceholderScreen
import com.talrozo.yanami.ui.screen.soundClick
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable

/**
 * Defaults are SYSTEM dark mode and a font scale of 1.
 */
object SettingsContract {
    enum class DarkMode { SYSTEM, LIGHT, DARK }

    /** Also what the settings store keeps. */
    @Serializable
    data class State(
        val darkMode: DarkMode = DarkMode.SYSTEM,
        val fontScale: Float = 1f
    )

    sealed interface Event {
        data class SetDarkMode(val mode: DarkMode) : Event
        data class SetFontScale(val scale: Float) : Event
    }
}

class SettingsViewModel(private val store: SettingsStore) : ScreenModel {
    val state: StateFlow<SettingsContract.State> = store.state

    /**
     * Each event replaces exactly one field of the stored state.
     */
    fun onEvent(event: SettingsContract.Event) = store.update {
        when (event) {
            is SettingsContract.Event.SetDarkMode -> it.copy(darkMode = event.mode)
            is SettingsContract.Event.SetFontScale -> it.copy(fontScale = event.scale)
        }
    }
}

/**
 * 外观设置（深色模式、字体缩放）与关于
 */
@Composable
fun SettingsControls(state: SettingsContract.State, onEvent: (SettingsContract.Event) -> Unit) {
    val navigator = LocalNavigator.currentOrThrow
    Column {
        Text(stringResource(R.string.settings_appearance), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
        Text(stringResource(R.string.settings_dark_mode))
        // One chip per mode; the chip equal to state.darkMode is drawn selected.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(
                SettingsContract.DarkMode.SYSTEM to R.string.settings_dark_mode_system,
                SettingsContract.DarkMode.LIGHT to R.string.settings_dark_mode_light,
                SettingsContract.DarkMode.DARK to R.string.settings_dark_mode_dark,
            ).forEach { (mode, label) ->
                FilterChip(
                    selected = state.darkMode == mode,
                    onClick = soundClick { onEvent(SettingsContract.Event.SetDarkMode(mode)) },
                    label = { Text(stringResource(label)) }
                )
            }
        }
        // Locale.US keeps the decimal point a dot in every locale, and %.1f rounds to one place,
        // so 0.9000001 shows as "0.9x".
        Text("${stringResource(R.string.settings_font_scale)} ${String.format(Locale.US, "%.1fx", state.fontScale)}")
        // steps = 5 adds five stops between the ends, giving seven positions 0.1 apart: 0.8, 0.9
        // and so on up to 1.4. Every move is written straight to the store.
        Slider(
            value = state.fontScale,
            onValueChange = { onEvent(SettingsContract.Event.SetFontScale(it)) },
            valueRange = 0.8f..1.4f,
            steps = 5
        )
        // Tapping the item pushes PlaceholderScreen.
        ListItem(
            headlineContent = { Text(stringResource(R.string.settings_about)) },
            supportingContent = { Text(stringResource(R.string.settings_about_desc)) },
            modifier = Modifier.clickable(onClick = soundClick { navigator.push(PlaceholderScreen()) })
        )
    }
}

/** The real overview card with sample values, to preview the settings. */
@Composable
fun MockOverviewCard() = ComposableSingletonsNodeListScreen.overviewCardPreview()

/** The real node card with a sample node, to preview the settings. */
@Composable
fun MockNodeCardPreview() = NodeCard(
    Node(
        "preview", "Tokyo Edge 01", "Asia", "JP", "Debian 12", online = true,
        report = RecentReportDto(
            cpu = RecentCpuDto(23.5),
            ram = RecentDiskDto(8589934592L, 3221225472L),
            disk = RecentDiskDto(107374182400L, 42949672960L),
            network = RecentNetworkDto(131072L, 524288L),
            connections = RecentConnectionsDto(42, 7)
        )
    ),
    onClick = {},
    isAllExpanded = false
)
