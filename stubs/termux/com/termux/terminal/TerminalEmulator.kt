// Stand-in for the terminal-emulator library (not served by any registry): only the members the
// app calls. It interprets the remote output into screen rows: UTF-8 text, CR, LF, BS, TAB,
// clear/erase (ESC[J, ESC[K), cursor moves (ESC[H, ESC[A..D), DECCKM (ESC[?1h / ESC[?1l);
// other escape sequences are skipped.
package com.termux.terminal

/**
 * Keeps only characters, without colors or other cell styles, and drops rows scrolled off the top,
 * whereas Termux's emulator stores styles per cell and keeps a scrollback transcript.
 */
class TerminalEmulator(var columns: Int, var rows: Int) {
    private var screen = MutableList(rows) { blank() }
    private var x = 0
    private var y = 0
    private var escape: StringBuilder? = null
    private val utf8 = java.io.ByteArrayOutputStream()

    /** True after the remote sent ESC[?1h: the cursor keys then send ESC O A… instead of ESC [ A…. */
    var isCursorKeysApplicationMode = false
        private set

    val screenRows: List<String> get() = screen.map { String(it).trimEnd() }

    fun resize(columns: Int, rows: Int) {
        val shift = maxOf(0, y - rows + 1) // keeps the cursor's row on the screen
        screen = MutableList(rows) { r -> CharArray(columns) { c -> screen.getOrNull(r + shift)?.getOrNull(c) ?: ' ' } }
        y -= shift
        x = minOf(x, columns - 1)
        this.columns = columns
        this.rows = rows
    }

    fun append(bytes: ByteArray, length: Int) {
        for (i in 0 until length) {
            val b = bytes[i].toInt() and 0xff
            if (b >= 0x80) {
                utf8.write(b)
                val text = utf8.toString(Charsets.UTF_8)
                if (!text.endsWith('\uFFFD')) { text.forEach(::put); utf8.reset() } else if (utf8.size() >= 4) utf8.reset()
            } else process(b.toChar())
        }
    }

    private fun blank(width: Int = columns) = CharArray(width) { ' ' }

    private fun process(c: Char) {
        val esc = escape
        if (esc != null) {
            esc.append(c)
            // Any byte after ESC other than '[' ends the escape here, so sequences such as ESC 7
            // or OSC strings are not interpreted and their remaining bytes are drawn as text;
            // Termux's emulator parses them.
            if (esc.length == 1 && c != '[') escape = null
            else if (esc.length > 1 && c in '@'..'~') { escape = null; control(esc.substring(1)) }
            return
        }
        when (c) {
            '\u001b' -> escape = StringBuilder()
            '\r' -> x = 0
            '\n' -> lineFeed()
            '\b' -> x = maxOf(0, x - 1)
            '\t' -> x = minOf(columns - 1, (x / 8 + 1) * 8)
            else -> if (c >= ' ') put(c)
        }
    }

    private fun put(c: Char) {
        if (x >= columns) { x = 0; lineFeed() }
        screen[y][x++] = c
    }

    private fun lineFeed() {
        if (y < rows - 1) y++ else { screen.removeAt(0); screen.add(blank()) }
    }

    private fun control(sequence: String) {
        val final = sequence.last()
        val body = sequence.dropLast(1)
        if (body.startsWith("?")) {
            if (body == "?1") isCursorKeysApplicationMode = final == 'h'
            return
        }
        val args = body.split(';').map { it.toIntOrNull() ?: 0 }
        val n = maxOf(1, args[0])
        when (final) {
            'A' -> y = maxOf(0, y - n)
            'B' -> y = minOf(rows - 1, y + n)
            'C' -> x = minOf(columns - 1, x + n)
            'D' -> x = maxOf(0, x - n)
            'H', 'f' -> { y = (n - 1).coerceIn(0, rows - 1); x = (maxOf(1, args.getOrElse(1) { 1 }) - 1).coerceIn(0, columns - 1) }
            'K' -> erase(screen[y], if (args[0] == 0) x else 0, if (args[0] == 1) x + 1 else columns)
            'J' -> when (args[0]) {
                0 -> { erase(screen[y], x, columns); (y + 1 until rows).forEach { erase(screen[it], 0, columns) } }
                1 -> { (0 until y).forEach { erase(screen[it], 0, columns) }; erase(screen[y], 0, x + 1) }
                else -> screen.forEach { erase(it, 0, columns) }
            }
        }
    }

    private fun erase(row: CharArray, from: Int, to: Int) = row.fill(' ', from.coerceIn(0, columns), to.coerceIn(0, columns))
}
