package com.dorritro.lib.core.tools.listener

/** Outcome of a share: done, failed with a code, or cancelled. */
interface ShareListener {
    fun onComplete()
    fun onError(code: Int, throwable: Throwable)
    fun onCancel(code: Int)
}
