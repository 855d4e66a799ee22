/*
 * Pairs a `kind` tag with an untyped `data` object and an int `position` whose meaning depends on
 * the constructor. As a char buffer, `position` counts the characters written. For the dialog
 * builder, `data` holds `AlertParams` and `position` the resolved theme. For the float vector,
 * `position` is the length. For the list cursor it is an index, and for the animation result it is
 * the end reason. Methods cast `data` to the type their role needs, so the role must match the
 * constructor used. `TaggedCallback` drives the buffer role through `ensureCapacity` and `append`,
 * and `recycleBuffer` hands the array back to the shared pool.
 */
package app.dialog

import accessibility.ViewCommand
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ListAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertController.RecycleListView
import animation.AnimationSnapshot
import com.google.android.material.bottomsheet.BottomSheetBehavior
import json.CharArrayPool

class TaggedHolder : ViewCommand {

    val kind: Int
    /**
     * Null after the no-argument constructor, so the buffer methods need a `CharArray` assigned
     * first.
     */
    var data: Any? = null
    var position = 0

    constructor() {
        kind = 2
    }

    constructor(position: Int, kind: Int, data: Any?) {
        this.kind = kind
        this.data = data
        this.position = position
    }

    constructor(data: ArrayList<*>) {
        kind = 4
        this.data = data
    }

    /**
     * The theme is resolved twice: first with 0 to get the stored id, then with that id to build
     * the themed context.
     */
    constructor(context: Context) {
        kind = 0
        position = ThemedAlertDialog.resolveDialogTheme(context, 0)
        data = AlertParams(ContextThemeWrapper(context, ThemedAlertDialog.resolveDialogTheme(context, position)))
    }

    constructor(endState: AnimationSnapshot, endReason: Int) {
        kind = 5
        data = endState
        position = endReason
    }

    /**
     * Creates a zero-filled vector whose length is kept in `position` for `dot`.
     */
    constructor(size: Int) {
        kind = 1
        position = size
        data = Array(size) { 0f }
    }

    /**
     * Calls `I` with `position` on the behavior held in `data` and always reports true.
     */
    override fun perform(view: View): Boolean {
        (data as BottomSheetBehavior<*>).I(position)
        return true
    }

    /**
     * Needs `data` to be `AlertParams`. A custom title view takes precedence, so title and icon
     * are applied only when none is set.
     */
    fun build(): ThemedAlertDialog {
        val params = data as AlertParams
        val dialog = ThemedAlertDialog(params.context, position)
        val controller = dialog.controller
        when {
            params.customTitleView != null -> controller.customTitleView = params.customTitleView
            else -> {
                params.title?.let {
                    controller.title = it
                    // The title view may not exist yet, so its text is set only when it does.
                    controller.titleView?.text = it
                }
                params.icon?.let { drawable ->
                    controller.icon = drawable
                    controller.iconView?.apply {
                        visibility = View.VISIBLE
                        setImageDrawable(drawable)
                    }
                }
            }
        }
        // The list view is inflated and wired only when an adapter is supplied; single choice
        // selects both the item layout and the list's choice mode.
        if (params.adapter != null) {
            val listView = params.inflater.inflate(controller.listLayout, null) as RecycleListView
            val adapterId = when {
                params.isSingleChoice -> controller.singleChoiceItemLayout
                else -> controller.listItemLayout
            }
            controller.adapter = params.adapter as ListAdapter?
                ?: ItemListAdapter(params.context, adapterId, android.R.id.text1, null)
            controller.checkedItem = params.checkedItem
            when {
                // Items get a click handler only when a listener is given.
                params.onClickListener != null -> listView.setOnItemClickListener(ItemClickHandler(params, controller))
            }
            if (params.isSingleChoice) {
                listView.choiceMode = ListView.CHOICE_MODE_SINGLE
            }
            controller.listView = listView
        }
        // Every built dialog is cancelable, also by an outside touch, and has cancel and dismiss
        // listeners cleared; a key listener is attached only if one was given.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(null)
        dialog.setOnDismissListener(null)
        params.onKeyListener?.let {
            dialog.setOnKeyListener(it)
        }
        return dialog
    }

    // Grows the buffer to at least twice the offset when the extra characters do not fit.
    fun ensureCapacity(offset: Int, extra: Int) {
        val requiredCapacity = offset + extra
        val data = data as CharArray
        if (data.size <= requiredCapacity) {
            this@TaggedHolder.data = data.copyOf(if (requiredCapacity < 2 * offset) 2 * offset else requiredCapacity)
        }
    }

    /**
     * Cursor role: true while `position` is a valid index into the list.
     */
    fun hasMore(): Boolean {
        return position < (data as kotlin.collections.ArrayList<*>).size
    }

    /**
     * The buffer joins the shared pool only if the pool's total stays below its cap; otherwise it
     * is left for the garbage collector.
     */
    fun recycleBuffer() {
        val buffer = this@TaggedHolder.data as CharArray
        synchronized(CharArrayPool) {
            if (CharArrayPool.charsTotal + buffer.size < CharArrayPool.maxCharsTotal) {
                CharArrayPool.charsTotal += buffer.size
                CharArrayPool.arrays.addLast(buffer)
            }
        }
    }

    /**
     * Sums over this vector's length, so `other` must be at least as long; [1, 2] dot [3, 4] gives
     * 11.
     */
    infix fun dot(other: TaggedHolder): Float {
        var result = 0f
        for (i in 0 until position) {
            result += (data as Array<Float>)[i] * (other.data as Array<Float>)[i]
        }
        return result
    }

    /**
     * Empty text returns before any growth; otherwise the buffer grows if needed and the text is
     * copied at `position`.
     */
    fun append(text: String) {
        val length = text.length
        if (length == 0) return
        ensureCapacity(position, length)
        text.toCharArray(data as CharArray, position, 0, text.length)
        position += length
    }

    override fun toString(): String {
        return when (kind) {
            // Buffer role returns exactly the written characters; end reason 2 prints as
            // "AnimationResult(endReason=Finished, endState=...)".
            2 -> String(data as CharArray, 0, position)
            5 -> buildString {
                append("AnimationResult(endReason=")
                append(
                    when (position) {
                        1 -> "BoundReached"
                        2 -> "Finished"
                        else -> "null"
                    }
                )
                append(", endState=")
                append(data as AnimationSnapshot)
                append(')')
            }

            else -> super.toString()
        }
    }
}
