package com.dorritro.lib.core.widget.dialog

import android.content.Context

/** The firmware upgrade's progress dialog: the percentage in its message; only the code closes it. */
class UpdateProgressDialog(context: Context) : TipProgressDialog(context) {

    class Builder(private val context: Context) {
        private var message = ""

        fun setMessage(text: String) = apply { message = text }

        fun create() = UpdateProgressDialog(context).apply {
            messageText?.text = message
            setCancelable(false)
        }
    }
}
