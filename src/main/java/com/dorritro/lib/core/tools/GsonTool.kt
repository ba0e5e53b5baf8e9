package com.dorritro.lib.core.tools

import com.google.gson.Gson

/** JSON of the reports the API keeps. */
object GsonTool {

    val gson = Gson()

    inline fun <reified T> fromJson(json: String?): T? = gson.fromJson(json, T::class.java)

    fun toJson(any: Any?): String = gson.toJson(any)

    /** A report's battery_type as its 1-based battery type; 1 when it is missing or not a number. */
    fun getBatteryType(type: String?) = type?.toIntOrNull()?.coerceAtLeast(1) ?: 1
}
