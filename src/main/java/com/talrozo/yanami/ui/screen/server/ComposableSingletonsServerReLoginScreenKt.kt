/*
 * Supplies fixed composable lambdas for the server re-login screen's title, back icon and
 * credential fields, and a sample rendering of its content. Each text lambda reads its string
 * resource when composed, so it follows the current locale and configuration. Because they are
 * object properties, each lambda is built once and the same instance is handed out on every
 * recomposition.
 */
package com.talrozo.yanami.ui.screen.server

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.talrozo.yanami.R

// Shared stateless composable lambdas used by the server re-login screen.
object ComposableSingletonsServerReLoginScreenKt {
    internal val titleText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.server_relogin_title)
        )
    }

    /**
     * This is the only icon here with a localized content description, so accessibility services
     * announce it.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.action_back)
        )
    }

    internal val usernameLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.add_server_username_label))
    }

    /**
     * A null description marks the icon as decorative; screen readers skip it and rely on the
     * field's label.
     */
    internal val usernameIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Person, contentDescription = null)
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.add_server_password_label))
    }

    internal val passwordIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Lock, contentDescription = null)
    }

    /**
     * The two-factor label, hint and icon match the code field shown when requires2fa is true, as
     * in the sample state below.
     */
    internal val twoFactorLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.add_server_2fa_label))
    }

    internal val twoFactorHint: @Composable () -> Unit = {
        Text(text = stringResource(R.string.add_server_2fa_hint))
    }

    internal val twoFactorIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Key, contentDescription = null)
    }

    // Preview of the re-login content with sample data.
    internal val previewContent: @Composable () -> Unit = {
        val state = ServerReLoginContract.State(
            serverName = "My Server",
            baseUrl = "https://example.com/api",
            username = "admin",
            password = "password",
            requires2fa = true
        )
        ServerReLoginContent(
            state = state,
            onEvent = {},
            onNavigateBack = {}
        )
    }
}
