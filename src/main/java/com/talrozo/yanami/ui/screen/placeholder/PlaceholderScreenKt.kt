@file:JvmName("PlaceholderScreenKt")

package com.talrozo.yanami.ui.screen.placeholder

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview
fun PlaceholderScreenPreview() {
    // Previews the content in MaterialTheme alone, without the screen's Scaffold.
    MaterialTheme {
        PlaceholderContent()
    }
}
