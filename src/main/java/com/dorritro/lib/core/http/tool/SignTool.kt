/*
 * Builds a signed request URL by adding a timestamp, app key and random 16-char nonce to the
 * params, joining them as key=value& in ascending key order, and appending an MD5 sign of that
 * string plus the secret.
 */
package com.dorritro.lib.core.http.tool

import com.dorritro.lib.core.config.HttpConfig
import com.dorritro.lms.sdk.utils.MD5Util
import java.util.Date
import java.util.SortedMap

object SignTool {

    fun getUrl(url: String, params: SortedMap<String, String> = sortedMapOf()): String {
        val appKey = HttpConfig.APP_KEY
        val appSecret = HttpConfig.APP_SECRET
        // Mutates the given map, so a caller-supplied map keeps these three entries.
        params["timestamp"] = Date().time.toString()
        params["appkey"] = appKey
        params["nonceStr"] = getRandomString()
        val stringBuilder = StringBuilder()
        params.forEach {
            stringBuilder.append(it.key + "=" + it.value)
            stringBuilder.append("&")
        }
        // The secret goes only into the MD5 input, never into the query.
        return url + "?" + stringBuilder.toString() + "&sign=" + MD5Util.md5(stringBuilder.toString() + "appSecret=" + appSecret)
    }

    private fun getRandomString(length: Int = 16): String {
        val allChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return List(length) { allChars.random() }.joinToString("")
    }

}
