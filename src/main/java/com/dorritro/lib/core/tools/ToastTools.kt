package com.dorritro.lib.core.tools

import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils

/** Short toasts. */
object ToastTools {

    fun showShort(@StringRes resId: Int) {
        ToastUtils.showShort(resId)
    }

    fun showShort(text: String) {
        ToastUtils.showShort(text)
    }
}
