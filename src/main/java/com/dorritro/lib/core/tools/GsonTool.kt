package com.dorritro.lib.core.tools

import com.google.gson.Gson

/** JSON of the reports the API keeps. */
object GsonTool {

    val gson = Gson()

    inline fun <reified T> fromJson(json: String?): T? = gson.fromJson(json, T::class.java)

    fun toJson(any: Any?): String = gson.toJson(any)
}
