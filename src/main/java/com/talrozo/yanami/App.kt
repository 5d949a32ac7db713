package com.talrozo.yanami

import android.app.Application
import com.talrozo.yanami.data.local.*
import com.talrozo.yanami.data.remote.KomariClient
import com.talrozo.yanami.ui.screen.nodedetail.NodeDetailViewModel
import com.talrozo.yanami.ui.screen.nodelist.NodeListViewModel
import com.talrozo.yanami.ui.screen.server.*
import com.talrozo.yanami.ui.screen.settings.SettingsViewModel
import com.talrozo.yanami.ui.screen.terminal.SshTerminalViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

val appModule = module {
    single { KomariClient() }
    single { ServerStore(androidContext()) }
    single { SnippetStore(androidContext()) }
    single { SettingsStore(androidContext()) }
    factory { ServerListViewModel(androidContext(), get()) }
    factory { p -> AddServerViewModel(p.getOrNull(), androidContext(), get(), get()) }
    factory { p -> ServerReLoginViewModel(p.get(), androidContext(), get(), get()) }
    factory { NodeListViewModel(get(), get()) }
    factory { p -> NodeDetailViewModel(p.get(), get(), get()) }
    factory { p -> SshTerminalViewModel(p.get(), get(), get(), get()) }
    factory { SettingsViewModel(get()) }
}

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }
}
