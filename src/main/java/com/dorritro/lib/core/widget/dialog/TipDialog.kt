package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import com.dorritro.lib.core.R

/** A button's text and what it runs. */
internal typealias ButtonSpec = Pair<String, (() -> Unit)?>

/**
 * Message dialog with a positive and an optional cancel button; a tap on either closes the dialog
 * and runs that button's listener.
 */
class TipDialog(context: Context) : Dialog(context) {
    /** The message view; callers rewrite its text while the dialog shows. */
    val messageText: TextView? = content(R.layout.dialog_tip)

    class Builder(private val context: Context) {
        private var message = ""
        private var canceled = true
        private var positive: ButtonSpec? = null
        private var cancel: ButtonSpec? = null

        fun setMessage(@StringRes resId: Int) = setMessage(context.getString(resId))
        fun setMessage(text: String) = apply { message = text }
        /** Whether back and a touch outside close the dialog. */
        fun setCanceled(canceled: Boolean) = apply { this.canceled = canceled }
        fun setPositiveListener(@StringRes resId: Int, listener: (() -> Unit)? = null) = setPositiveListener(context.getString(resId), listener)
        fun setPositiveListener(text: String, listener: (() -> Unit)? = null) = apply { positive = text to listener }
        fun setCancelListener(@StringRes resId: Int, listener: (() -> Unit)? = null) = setCancelListener(context.getString(resId), listener)
        fun setCancelListener(text: String, listener: (() -> Unit)? = null) = apply { cancel = text to listener }

        fun create() = TipDialog(context).apply {
            messageText?.text = message
            setCancelable(canceled)
            button(R.id.dialog_positive, positive)
            button(R.id.dialog_cancel, cancel)
        }
    }
}

/** Sets a title-less dialog's layout; returns its message view. */
internal fun Dialog.content(layout: Int): TextView? {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(layout)
    return findViewById(R.id.dialog_message)
}

/** Shows button [id] when [spec] is given (hides it otherwise): a tap closes the dialog, then runs the listener. */
internal fun Dialog.button(id: Int, spec: ButtonSpec?) {
    val view = findViewById<TextView>(id)!!
    view.visibility = if (spec == null) View.GONE else View.VISIBLE
    if (spec == null) return
    view.text = spec.first
    view.setOnClickListener {
        dismiss()
        spec.second?.invoke()
    }
}
