/*
 * Wraps a click handler so each call plays the view's click sound and a keyboard-tap haptic, then
 * runs the caller's action.
 */
package com.talrozo.yanami.ui.screen

import android.view.HapticFeedbackConstants
import android.view.SoundEffectConstants
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/**
 * 带点击音效和触感反馈的 onClick 包装，替代 clickable/onCheckedChange/onClick 等事件。
 *
 * 用法：
 * ```kotlin
 * onClick = soundClick { doSomething() }
 * ```
 */
@Composable
fun soundClick(block: () -> Unit): () -> Unit {
    val view = LocalView.current
    // Keyed on view and block, so passing a fresh lambda on every recomposition produces a fresh
    // wrapper.
    return remember(view, block) {
        {
            view.playSoundEffect(SoundEffectConstants.CLICK)
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            // The action runs only after both feedback calls.
            block()
        }
    }
}
