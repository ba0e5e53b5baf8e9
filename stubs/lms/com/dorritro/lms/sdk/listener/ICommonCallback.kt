package com.dorritro.lms.sdk.listener

import com.dorritro.lms.sdk.bean.CommonBean

/** Stand-in account SDK (see LMS): answer of a device call. */
fun interface ICommonCallback {
    fun callback(commonBean: CommonBean)
}
