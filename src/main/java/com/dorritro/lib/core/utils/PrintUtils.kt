package com.dorritro.lib.core.utils

import android.content.Context
import android.net.Uri
import androidx.print.PrintHelper

/** Printing through Android's print framework. */
object PrintUtils {

    /** Hands the image at [uri] to the system's print path as one page, fitted to it. */
    fun planA(context: Context, uri: Uri) = PrintHelper(context).run {
        scaleMode = PrintHelper.SCALE_MODE_FIT
        printBitmap(uri.lastPathSegment ?: "report", uri)
    }
}
