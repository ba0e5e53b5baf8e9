package com.dorritro.lib.core.http

import com.blankj.utilcode.util.Utils
import com.dorritro.lib.core.R

/** The text for an HTTP or server error code: string `http_code<code>`, else `http_code_default`. */
object ErrorCodeMsg {

    fun getMsg(code: String): String {
        val app = Utils.getApp()
        val id = app.resources.getIdentifier("http_code$code", "string", app.packageName)
        return app.getString(if (id != 0) id else R.string.http_code_default)
    }
}
