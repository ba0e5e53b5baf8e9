package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.annotation.StringRes
import com.dorritro.lib.core.R

/** Loading dialog: a spinner and a message. */
open class TipProgressDialog(context: Context) : Dialog(context) {
    /** The message view; callers rewrite its text while the dialog shows. */
    val messageText: TextView? = content(R.layout.dialog_tip_progress)

    class Builder(private val context: Context) {
        private var message = ""
        private var canceleable = true

        fun setMessage(@StringRes resId: Int) = setMessage(context.getString(resId))
        fun setMessage(text: String) = apply { message = text }
        fun setCanceleable(canceleable: Boolean) = apply { this.canceleable = canceleable }

        fun create() = TipProgressDialog(context).apply {
            messageText?.text = message
            setCancelable(canceleable)
        }
    }
}
