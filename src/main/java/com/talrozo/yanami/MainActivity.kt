package com.talrozo.yanami

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import cafe.adriel.voyager.navigator.Navigator
import com.talrozo.yanami.data.local.SettingsStore
import com.talrozo.yanami.ui.screen.server.ServerListScreen
import com.talrozo.yanami.ui.screen.settings.SettingsContract.DarkMode
import org.koin.compose.KoinContext
import org.koin.compose.koinInject

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // KoinContext: koin-compose otherwise keeps the first Koin's root scope, which a test's stopKoin() closes.
        setContent { KoinContext { YanamiTheme { Navigator(ServerListScreen()) } } }
    }
}

/**
 * 应用主题：深色模式与字体缩放来自已保存的设置
 */
@Composable
fun YanamiTheme(content: @Composable () -> Unit) {
    val settings by koinInject<SettingsStore>().state.collectAsState()
    val dark = when (settings.darkMode) {
        DarkMode.SYSTEM -> isSystemInDarkTheme()
        DarkMode.LIGHT -> false
        DarkMode.DARK -> true
    }
    val density = LocalDensity.current
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        CompositionLocalProvider(
            LocalDensity provides Density(density.density, density.fontScale * settings.fontScale),
            content = content
        )
    }
}
