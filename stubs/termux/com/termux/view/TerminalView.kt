// Stand-in for the terminal-emulator library's view (not served by any registry): draws the
// session's rows in a monospace font and turns typed keys into bytes.
package com.termux.view

import android.content.Context
import android.graphics.*
import android.text.InputType
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.*
import com.termux.terminal.TerminalSession

/**
 * Draws the rows in plain white with no cursor, colors or scrolling, whereas Termux's view renders
 * each cell's style and the cursor.
 */
class TerminalView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = Typeface.MONOSPACE; color = Color.WHITE }
    var session: TerminalSession? = null
        private set

    /** Typed text. */
    var onTextInput: (ByteArray) -> Unit = {}

    /** Finished sequences of keys that are not text (Enter, Backspace, arrows). */
    var onRawInput: (ByteArray) -> Unit = {}

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun attachSession(session: TerminalSession) {
        this.session = session
        updateSize()
    }

    fun setTextSize(px: Float) {
        paint.textSize = px
        updateSize()
        invalidate()
    }

    fun onScreenUpdated() = postInvalidate()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = updateSize()

    private fun updateSize() {
        val cell = paint.measureText("M").takeIf { it > 0 } ?: (paint.textSize * 0.6f)
        val line = paint.fontSpacing.takeIf { it > 0 } ?: paint.textSize
        if (width == 0 || height == 0 || cell <= 0) return
        session?.updateSize(maxOf(4, (width / cell).toInt()), maxOf(2, (height / line).toInt()))
    }

    override fun onDraw(canvas: Canvas) {
        session?.emulator?.screenRows?.forEachIndexed { i, row ->
            canvas.drawText(row, 0f, (i + 1) * paint.fontSpacing - paint.descent(), paint)
        }
    }

    /** A tap brings up the keyboard. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            requestFocus()
            context.getSystemService(InputMethodManager::class.java)?.showSoftInput(this, 0)
        }
        return true
    }

    override fun onCheckIsTextEditor() = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        return object : BaseInputConnection(this, false) {
            override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
                text.toString().replace('\n', '\r').split('\r').forEachIndexed { i, part ->
                    if (i > 0) onRawInput(byteArrayOf('\r'.code.toByte()))
                    if (part.isNotEmpty()) onTextInput(part.toByteArray())
                }
                return true
            }

            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                repeat(beforeLength) { onRawInput(byteArrayOf(0x7f)) }
                return true
            }
        }
    }

    /**
     * Only these keys become escape sequences here; Ctrl and Alt combinations, function keys and
     * Home/End get no terminal encoding, whereas Termux's view translates them.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val application = session?.emulator?.isCursorKeysApplicationMode == true
        val raw = when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> "\r"
            KeyEvent.KEYCODE_DEL -> "\u007f"
            KeyEvent.KEYCODE_TAB -> "\t"
            KeyEvent.KEYCODE_ESCAPE -> "\u001b"
            KeyEvent.KEYCODE_DPAD_UP -> if (application) "\u001bOA" else "\u001b[A"
            KeyEvent.KEYCODE_DPAD_DOWN -> if (application) "\u001bOB" else "\u001b[B"
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (application) "\u001bOC" else "\u001b[C"
            KeyEvent.KEYCODE_DPAD_LEFT -> if (application) "\u001bOD" else "\u001b[D"
            else -> null
        }
        if (raw != null) { onRawInput(raw.toByteArray()); return true }
        val c = event.unicodeChar
        if (c == 0) return super.onKeyDown(keyCode, event)
        onTextInput(String(Character.toChars(c)).toByteArray())
        return true
    }
}
