package com.dorritro.lib.core.tools

import android.widget.Toast
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

/** Short toasts from any thread (shown on the main thread). */
object ToastTools {

    fun showShort(@StringRes resId: Int) = showShort(Utils.getApp().getString(resId))

    fun showShort(text: String) = ThreadUtils.runOnUiThread {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show()
    }
}
