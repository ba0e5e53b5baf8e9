/*
 * Builds a dialog from dialog_msg with a message, an image and a close button. The Builder gathers
 * the values and create fills the views, so the layout must contain the image and close ids or
 * create throws.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.dorritro.lib.core.R

/** Message dialog with an image and a close button; closing runs the close listener. */
class MsgDialog(context: Context) : Dialog(context) {
    private val messageText = content(R.layout.dialog_msg)

    /** Called after the close button closed the dialog. */
    interface OnClickListener {
        fun onClick(dialog: MsgDialog)
    }

    class Builder(private val context: Context) {
        private var message = ""
        private var img = 0
        private var listener: OnClickListener? = null

        fun setMessage(text: String) = apply { message = text }
        fun setImg(@DrawableRes resId: Int) = apply { img = resId }
        fun setCloseListener(listener: OnClickListener) = apply { this.listener = listener }

        fun create() = MsgDialog(context).apply {
            messageText?.text = message
            findViewById<ImageView>(R.id.dialog_img)!!.setImageResource(img)
            // The dialog is dismissed before the listener runs, so the listener receives a dialog
            // that is already closed.
            findViewById<View>(R.id.dialog_close)!!.setOnClickListener {
                dismiss()
                listener?.onClick(this)
            }
        }
    }
}
