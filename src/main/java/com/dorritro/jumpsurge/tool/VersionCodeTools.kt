/*
 * Builds the app's version string from the installed package's version name, and returns an empty
 * string when that name is null.
 */
package com.dorritro.jumpsurge.tool

import android.text.TextUtils
import com.blankj.utilcode.util.Utils

object VersionCodeTools {
    fun versionStr():String{
        var versionNameStr = Utils.getApp().packageManager.getPackageInfo(Utils.getApp().packageName, 0).versionName
        if (!TextUtils.equals("prod", "prod")) {
            if (TextUtils.equals("prod","prod")){
                versionNameStr += ".230512"
            } else {
                versionNameStr += ".230512_prod"
            }
        }
        return versionNameStr ?: ""
    }
}
