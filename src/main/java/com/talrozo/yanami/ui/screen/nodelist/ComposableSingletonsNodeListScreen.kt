/*
 * Holds reusable composable lambdas for the node list screen as properties of a singleton object,
 * so each lambda is created once and the same instance is handed out wherever it is used. Some are
 * slot content: a search placeholder and icon, a back icon, an all-groups label, the retry
 * button's icon and text, and a 16dp grid spacer. The rest are preview bodies that render
 * SearchBar, OverviewCard, GroupFilterRow and the loading, error and empty states with fixed
 * sample arguments and no-op callbacks. No state is shared between lambdas, and none needs another
 * to run first.
 */
package com.talrozo.yanami.ui.screen.nodelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talrozo.yanami.R

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsNodeListScreen {
    /**
     * The LazyGridItemScope receiver means this lambda can only be used as the content of a lazy
     * grid item.
     */
    internal val bottomSpacer: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal val searchBarPreview: @Composable () -> Unit = {
        SearchBar(query = "Tokyo", onQueryChange = {})
    }

    internal val overviewCardPreview: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            // The sample values are consistent with each other: 8 nodes displayed out of 10, with
            // 2 offline. Download is twice upload (10 × 1024² against 5 × 1024²), and memory used
            // is one fifth of memory total (100 × 1024³ of 500 × 1024³). The memory values exceed
            // the Int range, so they are passed as Long.
            OverviewCard(
                displayedCount = 8,
                offlineCount = 2,
                totalCount = 10,
                totalUpload = 5242880,
                totalDownload = 10485760,
                totalMemUsed = 107374182400L,
                totalMemTotal = 536870912000L,
                statusFilter = NodeListContract.StatusFilter.ALL,
                onStatusFilterChange = {},
            )
        }
    }

    internal val groupFilterRowPreview: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            // The selected group is one of the listed groups.
            GroupFilterRow(
                groups = listOf("Asia", "Europe", "America"),
                selectedGroup = "Asia",
                onGroupSelected = {},
            )
        }
    }

    /**
     * Stacks the loading, error and empty states 16dp apart, so all three render in one preview.
     */
    internal val statesPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            LoadingContent()
            ErrorContent(
                error = "Network Error",
                onRetry = {},
            )
            EmptyNodeList(
                true,
                false,
            )
        }
    }

    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.node_search_hint),
        )
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = stringResource(R.string.action_search),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.action_back),
        )
    }

    internal val allGroupsLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.node_filter_all),
        )
    }

    /**
     * The RowScope receiver lays the icon, 8dp gap and label out in a row. The icon has no content
     * description because the text beside it already names the action.
     */
    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.action_retry),
        )
    }
}
