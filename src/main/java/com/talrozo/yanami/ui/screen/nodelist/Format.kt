package com.talrozo.yanami.ui.screen.nodelist

import java.util.Locale

private val units = listOf("B", "KB", "MB", "GB", "TB", "PB")

/** Bytes in the largest unit that keeps the number at 1 or more: 1536 → "1.5 KB". */
fun formatBytes(bytes: Long): String {
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "$bytes B" else String.format(Locale.US, "%.1f %s", value, units[unit])
}

fun formatSpeed(bytesPerSecond: Long) = formatBytes(bytesPerSecond) + "/s"

fun formatPercent(percent: Double) = String.format(Locale.US, "%.1f%%", percent)

fun formatUptime(seconds: Long) = "${seconds / 86400}d ${seconds % 86400 / 3600}h ${seconds % 3600 / 60}m"

/** used / total as a fraction, 0 when the total is unknown. */
fun fraction(used: Long, total: Long) = if (total > 0) used.toFloat() / total else 0f
