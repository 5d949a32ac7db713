/*
 * Holds reusable composable lambdas for the node detail screen as fixed values, so callers pass
 * the same function instance each time instead of building a new lambda at each call. The ones
 * with a LazyItemScope receiver fit as lazy list item content, and several of them hand a plain
 * Box lambda to ChartSectionSurface as its content. Strings are read through stringResource when
 * they compose, so they follow the current resources.
 */
package com.talrozo.yanami.ui.screen.nodedetail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.talrozo.yanami.R

// Shared composable lambdas used by NodeDetailScreen.
internal object ComposableSingletonsNodeDetailScreen {
    /**
     * Used as an icon slot's content; the content description lets screen readers announce the
     * back action.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.action_back),
        )
    }

    val terminalIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Terminal,
            contentDescription = stringResource(R.string.action_ssh_terminal),
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item,
     * adding a 4dp vertical gap.
     */
    val smallSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
    }

    /**
     * The fixed 200dp height keeps the area a set size while loading; the 32dp spinner sits
     * centered in it.
     */
    val loadChartLoadingBox: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(200.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp))
        }
    }

    val loadChartLoading: @Composable LazyItemScope.() -> Unit = {
        ChartSectionSurface(content = loadChartLoadingBox)
    }

    /**
     * Same layout as loadChartLoadingBox but a separate value, so changing one leaves the other as
     * it is.
     */
    val pingChartLoadingBox: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(200.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp))
        }
    }

    val pingChartLoading: @Composable LazyItemScope.() -> Unit = {
        ChartSectionSurface(content = pingChartLoadingBox)
    }

    /**
     * The empty state is 100dp tall, half the height of the loading placeholders.
     */
    val noRecordsBox: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(100.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.node_detail_no_records),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    val noRecords: @Composable LazyItemScope.() -> Unit = {
        ChartSectionSurface(content = noRecordsBox)
    }

    val largeSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    val realtimeLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.node_detail_realtime),
            style = MaterialTheme.typography.labelSmall,
        )
    }

    /**
     * The RowScope receiver fits a button's row content; the icon has a null description because
     * the text next to it already names the action.
     */
    val retryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.action_retry))
    }
}
