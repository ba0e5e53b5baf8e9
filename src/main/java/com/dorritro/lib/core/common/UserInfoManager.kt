/*
 * Reads the login state and the local user's id, name and email from the LMS SDK singleton.
 */
package com.dorritro.lib.core.common

import com.elvishew.xlog.XLog
import com.dorritro.lms.sdk.LMS

object UserInfoManager {

    fun isLogin(): Boolean {
        return LMS.getInstance().isLogin
    }

    fun getUserId(): String {
        // Any exception from the SDK, or a logged-out state, yields "0"; getUserName and getEmail
        // have no such guard.
        return try {
            if (LMS.getInstance().isLogin) {
                LMS.getInstance().localUserInfo.dorritroId
            } else {
                "0"
            }
        } catch (e: Exception) {
            XLog.w("获取用户ID异常: ${e.message}")
            "0"
        }
    }

    fun getUserName(): String {
        return LMS.getInstance().localUserInfo.userName
    }

    fun getEmail(): String {
        return LMS.getInstance().localUserInfo.email
    }

}
