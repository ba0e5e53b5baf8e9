package com.dorritro.lib.core.tools

import android.os.SystemClock

/** Drops the second of two taps that come too close together. */
object CheckDoubleClick {
    private var lastClickTime = 0L

    /** True when this tap follows the last one taken within 500 ms: the caller ignores it. */
    fun isFastDoubleClick(): Boolean {
        val time = SystemClock.elapsedRealtime()
        if (time - lastClickTime < 500) return true
        lastClickTime = time
        return false
    }
}
