/*
 * Holds one object in `owner` and acts as a menu callback, a LiveData-style observer, a text
 * appender over a `TaggedHolder` char buffer, or a right-to-left detector, depending on which
 * constructor built it. Each method casts `owner` to the one type it needs, so calling a method
 * meant for another role throws `ClassCastException`. The `suspended` flag means something
 * different in each role: a guard against re-entry in `onCloseMenu`, and the fallback answer in
 * `isRtl`. The append methods only write into the holder's `data` array and advance its
 * `position`; all growth goes through `TaggedHolder.ensureCapacity`.
 */
package app.dialog

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import app.messaging.TypedHolder
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import json.StringEscapes
import menu.MenuCallback
import menu.MenuModel
import support.DataSource
import text.DirectionAlgorithm

open class TaggedCallback : MenuCallback, Observer<Any?> {

    /**
     * Only `toString` reads this tag, and only value 3 changes its output.
     */
    var kind = 0
    /**
     * Set once per constructor; its runtime type decides which methods can be called without a
     * cast failure.
     */
    val owner: Any?
    var suspended = false

    constructor(kind: Int, owner: Any?) {
        this.kind = kind
        this.owner = owner
    }

    constructor(kind: Int, owner: Any?, suspended: Boolean) {
        this.kind = kind
        this.owner = owner
        this.suspended = suspended
    }

    /**
     * Builds the appending role: every append method writes through this holder.
     */
    constructor(buffer: TaggedHolder) {
        kind = 2
        owner = buffer
        suspended = true
    }

    /**
     * Here `suspended` becomes the answer `isRtl` gives when no strong directional character is
     * found.
     */
    constructor(algorithm: DirectionAlgorithm, isRtlDefault: Boolean) {
        kind = 1
        owner = algorithm
        suspended = isRtlDefault
    }

    /**
     * `source` is not stored; only `callback` is kept as the owner.
     */
    constructor(source: DataSource, callback: TypedHolder) {
        kind = 3
        suspended = false
        owner = callback
    }

    /**
     * The cast to `Void?` succeeds only for null, because `Void` has no instances, so any non-null
     * value throws; otherwise the holder's target activity gets its result set and is finished.
     */
    override fun onChanged(value: Any?) {
        suspended = true
        with(owner as TypedHolder) {
            value as Void?
            (target as SignInHubActivity).run {
                setResult(h, i_2)
                finish()
            }
        }
    }

    /**
     * Hands the submenu to the window callback under the support action bar feature id and always
     * returns true.
     */
    override fun onOpenSubMenu(subMenu: MenuModel): Boolean {
        (owner as ToolbarPanelHost).windowCallback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, subMenu)
        return true
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 3 prints the wrapped holder instead of the default identity string.
            3 -> (owner as TypedHolder).toString()
            else -> super.toString()
        }
    }

    /**
     * `suspended` guards against re-entry: a call that arrives while it is set returns at once, so
     * a close set off while the overflow popup is being dismissed is not reported a second time.
     */
    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        val host = owner as ToolbarPanelHost
        when {
            suspended -> return
            else -> suspended = true
        }
        // If `menuView` or `x` is null, the hiding step is skipped but the panel-closed notice
        // below is still sent.
        host.toolbarWrapper.toolbar.menuView?.x?.run {
            hideOverflowMenu()
            val popup = overflowPopup
            if (popup != null && popup.isShowing()) {
                popup.popupWindow.dismiss()
            }
        }
        host.windowCallback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
        // Clearing the flag lets the next close run in full.
        suspended = false
    }

    /**
     * Widens to `Long` and writes the decimal text, so -5 appends "-5".
     */
    fun appendByte(b: Byte) {
        (owner as TaggedHolder).append(b.toLong().toString())
    }

    /**
     * Room for one character is reserved before the write; `data` is read after that call because
     * growth replaces the array.
     */
    fun appendChar(c: Char) {
        with(owner as TaggedHolder) {
            owner.ensureCapacity(owner.position, 1)
            (data as CharArray)[owner.position++] = c
        }
    }

    fun appendInt(i: Int) {
        (owner as TaggedHolder).append(i.toLong().toString())
    }

    fun appendLong(value: Long) {
        (owner as TaggedHolder).append(value.toString())
    }

    fun appendString(v: String) {
        (owner as TaggedHolder).append(v)
    }

    fun appendShort(s: Short) {
        (owner as TaggedHolder).append(s.toLong().toString())
    }

    // Copies the value in quotes; from the first character that needs escaping on, the rest is rewritten escaped.
    fun appendQuoted(value: String) {
        with(owner as TaggedHolder) {
            // Reserves room for the raw value plus the opening and closing quotes, which is enough
            // when nothing needs escaping.
            owner.ensureCapacity(owner.position, value.length + 2)
            // This reference is only valid until the next `ensureCapacity` call, which is why the
            // escaping loop below re-reads `data`.
            val resultCharArray = data as CharArray
            val startIndex = owner.position
            resultCharArray[startIndex + 0] = '"'
            // The raw text is copied first and then scanned in place, so an input with no escapes
            // costs a single copy.
            value.toCharArray(resultCharArray, startIndex + 1, 0, value.length)
            val maxIndex = value.length + startIndex + 1
            for (bufferIndex in (startIndex + 1) until maxIndex) {
                val c = resultCharArray[bufferIndex]
                val escapeType = StringEscapes.escapeMarkers
                when {
                    // A character passes unchanged if its code lies beyond the marker table or its
                    // marker is 0.
                    c.code >= escapeType.size || escapeType[c.code] == 0.toByte() -> {
                        continue
                    }
                }
                // From the first escapable character on, the output is rebuilt from `value` rather
                // than from the buffer, because escapes lengthen the text and would overwrite
                // characters not yet read. The index maps buffer to string: with startIndex 10 and
                // a hit at buffer index 12, the rewrite starts at `value[1]`.
                var outx = bufferIndex
                for (i in bufferIndex - startIndex - 1 until value.length) {
                    // Two slots cover the backslash form; the marker-1 branch reserves its own
                    // length.
                    owner.ensureCapacity(outx, 2)
                    val c = value[i]
                    var escapeType = 0.toByte()
                    if (c.code < StringEscapes.escapeMarkers.size) {
                        escapeType = StringEscapes.escapeMarkers[c.code]
                    }
                    // Marker 0 copies the character, marker 1 writes the table's escape string,
                    // and any other marker writes a backslash followed by the marker byte read as
                    // a character.
                    when (escapeType) {
                        0.toByte() -> {
                            (data as CharArray)[outx++] = c
                        }
                        1.toByte() -> {
                            // Throws `IllegalStateException` if the table has no string for a
                            // marker-1 character.
                            val escape = checkNotNull(StringEscapes.escapeStrings[c.code])
                            owner.ensureCapacity(outx, escape.length)
                            escape.toCharArray(data as CharArray, outx)
                            outx += escape.length
                            owner.position = outx
                        }
                        else -> {
                            (data as CharArray)[outx++] = '\\'
                            (data as CharArray)[outx++] = escapeType.toInt().toChar()
                            owner.position = outx
                        }
                    }
                }
                // Closes the quote after the rewritten text and returns, so the fast-path ending
                // below does not run.
                owner.ensureCapacity(outx, 1)
                (data as CharArray)[outx++] = '"'
                owner.position = outx
                return
            }
            // Fast path: with position 0 and value "ab" the buffer holds "ab" wrapped in quotes
            // and position becomes 4.
            resultCharArray[maxIndex] = '"'
            owner.position = maxIndex + 1
        }
    }

    /**
     * Both skip hooks do nothing.
     */
    fun skipOpen() {}
    fun skipClose() {}

    fun isSuspended() = suspended

    /**
     * These two setters share the flag with the close guard and the direction fallback.
     */
    fun suspend() {
        suspended = true
    }

    fun resume() {
        suspended = false
    }

    /**
     * `index` is the number of leading characters scanned, not a single position. Null text, a
     * negative count, or a count beyond the length throws `IllegalArgumentException`. A null owner
     * returns the flag without scanning.
     */
    fun isRtl(chars: CharSequence?, index: Int): Boolean {
        if (chars == null || index < 0 || chars.length - index < 0) {
            throw IllegalArgumentException()
        }
        val algorithm = owner as DirectionAlgorithm?
        if (algorithm == null) return isSuspended()
        // 0: right-to-left found, 1: left-to-right found, 2: undecided
        var direction = 2
        var i = 0
        // Stops at the first strong character; for "abc" with index 3, 'a' is left-to-right, so
        // the result is false.
        while (i < index && direction == 2) {
            val directionality = Character.getDirectionality(chars[i])
            // These cases follow the standard `Character` directionality constants: 0 is
            // left-to-right, 1 and 2 are right-to-left, 14 and 15 are left-to-right embedding and
            // override, and 16 and 17 are right-to-left embedding and override.
            direction = when (directionality.toInt()) {
                0 -> 1
                1, 2 -> 0
                14, 15 -> 1
                16, 17 -> 0
                else -> 2
            }
            i += 1
        }
        // 0 gives true, 1 gives false, and undecided falls back to `suspended`.
        return if (direction != 0) {
            if (direction != 1) {
                isSuspended()
            } else {
                false
            }
        } else {
            true
        }
    }
}
