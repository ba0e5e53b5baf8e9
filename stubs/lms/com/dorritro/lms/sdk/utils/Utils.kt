package com.dorritro.lms.sdk.utils

import android.content.Context
import android.content.res.Configuration
import com.dorritro.lms.sdk.R
import java.security.MessageDigest

/** Stand-in account SDK (see LMS): MD5 as lower-case hex of the UTF-8 text. */
object MD5Util {
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

/** Stand-in account SDK (see LMS): text helpers. */
object StringUtils {
    @JvmStatic
    fun isEmpty(text: String?) = text.isNullOrEmpty()

    /** The message of a result code. */
    @JvmStatic
    fun getResString(context: Context, code: Int): String = context.getString(
        when (code) {
            2000 -> R.string.lms_code_2000
            15109 -> R.string.lms_code_15109
            15117 -> R.string.lms_code_15117
            else -> R.string.lms_code_default
        }
    )
}

/** Stand-in account SDK (see LMS): screen facts. */
object SystemUtil {
    @JvmStatic
    fun isScreenOriatationPortrait(context: Context) =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
