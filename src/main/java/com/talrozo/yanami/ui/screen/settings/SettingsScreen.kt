/*
 * Shows the settings screen as a Voyager screen: it gets a SettingsViewModel through Koin,
 * collects its state and passes that state to SettingsControls, while user events go back through
 * viewModel::onEvent. A large top app bar collapses as the content scrolls, and its back button
 * pops the navigator. In tablet landscape the preview cards and the controls sit side by side; in
 * every other layout they are stacked in one column.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.talrozo.yanami.ui.screen.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.talrozo.yanami.ui.screen.AdaptiveContentPane
import com.talrozo.yanami.ui.screen.rememberAdaptiveLayoutInfo
import com.talrozo.yanami.ui.screen.soundClick

class SettingsScreen : Screen {

    @Composable
    override fun Content() {
        // koinScreenModel ties the view model to this screen's lifecycle, so the same instance
        // survives recomposition.
        val viewModel: SettingsViewModel = koinScreenModel()
        // Delegating with by makes each new value emitted by state recompose the content.
        val state by viewModel.state.collectAsState()
        // currentOrThrow throws if no Navigator is in scope, so this screen must be shown inside
        // one.
        val navigator = LocalNavigator.currentOrThrow
        // The bar only collapses because its nestedScrollConnection is attached to the Scaffold
        // modifier; without that link, scrolling the column would leave the bar fully expanded.
        val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
        val layoutInfo = rememberAdaptiveLayoutInfo()

        Scaffold(
            modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
            topBar = {
                LargeTopAppBar(
                    title = { Text("Settings") },
                    navigationIcon = {
                        IconButton(
                            onClick = soundClick {
                                // The back action is wrapped in soundClick and returns to the
                                // previous screen on the navigator stack.
                                navigator.pop()
                            },
                            content = {
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = null
                                )
                            }
                        )
                    },
                    scrollBehavior = scrollBehavior
                )
            }
        ) { padding ->
            AdaptiveContentPane(
                modifier = Modifier.padding(padding),
                maxWidth = if (layoutInfo.isTabletLandscape()) 1200.dp else 900.dp
            ) {
                // verticalScroll feeds its scroll deltas into the nested scroll connection that
                // drives the bar. Because padding comes after it, the 16dp side margins are inside
                // the scrolling area.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The same layoutInfo check also chose the pane's maxWidth, so the two-column
                    // layout always gets the wider 1200dp limit.
                    if (layoutInfo.isTabletLandscape()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(24.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The weights 0.95 and 1.05 split the width left after the 24dp gap.
                            // For example, a 1200dp pane minus 32dp of padding and 24dp of gap
                            // leaves 1144dp, giving this column about 543dp and the controls about
                            // 601dp.
                            Column(
                                modifier = Modifier.weight(0.95f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                MockOverviewCard()
                                Spacer(Modifier.height(8.dp))
                                MockNodeCardPreview()
                            }
                            Column(
                                modifier = Modifier.weight(1.05f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Both branches pass the same state and onEvent pair, so the
                                // controls behave the same in either layout.
                                SettingsControls(state = state, onEvent = viewModel::onEvent)
                            }
                        }
                    } else {
                        // In the stacked layout the preview cards come first and the controls
                        // follow after a 20dp gap.
                        MockOverviewCard()
                        Spacer(Modifier.height(8.dp))
                        MockNodeCardPreview()
                        Spacer(Modifier.height(20.dp))
                        SettingsControls(state = state, onEvent = viewModel::onEvent)
                    }
                    // This spacer sits outside the branch, so both layouts end with 32dp of
                    // scrollable space at the bottom.
                    Spacer(Modifier.height(32.dp))
                }
            }
        }
    }
}
