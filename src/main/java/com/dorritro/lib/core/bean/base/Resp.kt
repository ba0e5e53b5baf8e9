package com.dorritro.lib.core.bean.base

/** The envelope of every API answer: `code` "2000" is success, any other code names the error. */
open class Resp {
    var code: String = ""
    var msg: String? = null
}
