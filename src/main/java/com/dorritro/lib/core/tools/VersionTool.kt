package com.dorritro.lib.core.tools

/** Firmware version texts such as "V1.05": the dotted number in them, and which is newer. */
object VersionTool {

    /** The dotted number in [version], e.g. "V1.05" gives "1.05"; "" when there is none. */
    fun getVersion(version: String?): String = version?.let { Regex("\\d+(\\.\\d+)*").find(it)?.value } ?: ""

    /** Whether [newVersion] is above [curVersion], compared number by number ("1.10" > "1.9"). */
    fun checkNewVersion(newVersion: String, curVersion: String): Boolean {
        val new = newVersion.split(".").map { it.toIntOrNull() ?: 0 }
        val cur = curVersion.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(new.size, cur.size)) {
            val n = new.getOrElse(i) { 0 }
            val c = cur.getOrElse(i) { 0 }
            if (n != c) return n > c
        }
        return false
    }
}
