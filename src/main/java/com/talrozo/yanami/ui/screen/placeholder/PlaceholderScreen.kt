/*
 * A Voyager screen that shows PlaceholderContent as the body of a Scaffold. The preview draws the
 * same content inside MaterialTheme, with no Scaffold around it.
 */
package com.talrozo.yanami.ui.screen.placeholder

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import cafe.adriel.voyager.core.screen.Screen

/**
 * 占位页面。
 */
class PlaceholderScreen : Screen {
    @Composable
    override fun Content() {
        Scaffold(content = { PlaceholderContent() })
    }
}

@Composable
@Preview
fun PlaceholderScreenPreview() {
    MaterialTheme {
        PlaceholderContent()
    }
}
