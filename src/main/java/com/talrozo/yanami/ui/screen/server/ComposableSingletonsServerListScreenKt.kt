/*
 * Holds the server list screen's fixed composable content as lambdas: titles, icons, grid spacers,
 * delete-dialog button labels and empty-state content. Each lambda is a property of a single
 * object, so it is created once and every caller gets the same instance. Text and content
 * descriptions come from string resources through stringResource, which resolves them while the
 * lambda runs in composition.
 */
package com.talrozo.yanami.ui.screen.server

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.talrozo.yanami.R

object ComposableSingletonsServerListScreenKt {
    internal val titleText: @Composable () -> Unit = {
        Text(stringResource(R.string.server_management))
    }

    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Settings,
            stringResource(R.string.action_settings),
        )
    }

    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, stringResource(R.string.server_add_fab_desc))
    }

    /**
     * Fills the enclosing Box; emptyStatePreview passes no modifier and takes EmptyState's own
     * default.
     */
    internal val emptyStateFill: @Composable BoxScope.() -> Unit = {
        EmptyState(Modifier.fillMaxSize())
    }

    /**
     * The LazyGridItemScope receiver limits this to lazy grid item content; it adds a 4 dp gap.
     */
    internal val topSpacer: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
    }

    /**
     * Like topSpacer, but 80 dp tall.
     */
    internal val bottomSpacer: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(Modifier.height(80.dp))
    }

    /**
     * Tinted with onSurfaceVariant from the current theme rather than the icon's default tint.
     */
    internal val editIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Edit,
            stringResource(R.string.action_edit),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Color.copy's first argument is alpha, so this is the theme's error color at 70% opacity,
     * softer than deleteButtonText's full error color.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            stringResource(R.string.action_delete),
            tint = MaterialTheme.colorScheme.error.copy(0.7f),
        )
    }

    internal val deleteTitleText: @Composable () -> Unit = {
        Text(stringResource(R.string.server_delete_title))
    }

    /**
     * The RowScope receiver matches button content slots, so this and cancelButtonText are passed
     * straight in as button labels.
     */
    internal val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.action_delete),
            color = MaterialTheme.colorScheme.error,
        )
    }

    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    internal val emptyStatePreview: @Composable () -> Unit = {
        EmptyState()
    }
}
