/*
 * Shows the app name as a headline, with the version line below it, centred in the whole available
 * space.
 */
package com.talrozo.yanami.ui.screen.placeholder

import androidx.compose.foundation.layout.*
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talrozo.yanami.BuildConfig
import com.talrozo.yanami.R

/**
 * 应用名与版本，居中
 */
@Composable
fun PlaceholderContent() {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        // The version text is BuildConfig.VERSION_NAME placed into the about_version string
        // resource.
        Text(stringResource(R.string.about_version, BuildConfig.VERSION_NAME))
    }
}
