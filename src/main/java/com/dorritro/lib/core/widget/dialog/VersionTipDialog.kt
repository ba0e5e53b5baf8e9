package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.annotation.StringRes
import com.dorritro.lib.core.R

/**
 * The app-update prompt: message, the new version's description and the update button; an
 * optional update (upgrade flag other than 1) can also be put off with cancel or back.
 */
class VersionTipDialog(context: Context) : Dialog(context) {
    private val messageText = content(R.layout.dialog_version_tip)

    class Builder(private val context: Context) {
        private var message = ""
        private var description: String? = null
        private var forced = false
        private var positive: ButtonSpec? = null

        fun setMessage(@StringRes resId: Int) = apply { message = context.getString(resId) }
        fun setDescription(description: String?) = apply { this.description = description }
        /** 1: a forced update, no cancel. */
        fun setUpgradeFlag(upgradeFlag: Int) = apply { forced = upgradeFlag == 1 }
        fun setPositiveListener(@StringRes resId: Int, listener: () -> Unit) = apply { positive = context.getString(resId) to listener }

        fun create() = VersionTipDialog(context).apply {
            messageText?.text = message
            findViewById<TextView>(R.id.dialog_description)!!.text = description
            setCancelable(!forced)
            button(R.id.dialog_positive, positive)
            button(R.id.dialog_cancel, if (forced) null else context.getString(android.R.string.cancel) to null)
        }
    }
}
