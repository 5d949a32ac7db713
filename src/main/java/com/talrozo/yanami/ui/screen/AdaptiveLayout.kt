package com.talrozo.yanami.ui.screen

import android.content.res.Configuration
import androidx.compose.foundation.layout.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp

/** The window's width in dp and its orientation. */
data class AdaptiveLayoutInfo(val widthDp: Int, val orientation: Int) {
    /** A wide window held in landscape. */
    fun isTabletLandscape() = orientation == Configuration.ORIENTATION_LANDSCAPE && widthDp >= 840
}

@Composable
fun rememberAdaptiveLayoutInfo(): AdaptiveLayoutInfo = LocalConfiguration.current.run {
    AdaptiveLayoutInfo(screenWidthDp, orientation)
}

/** The content, centred and no wider than maxWidth. */
@Composable
fun AdaptiveContentPane(modifier: Modifier = Modifier, maxWidth: Dp, content: @Composable () -> Unit) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Box(Modifier.widthIn(max = maxWidth)) { content() }
    }
}
