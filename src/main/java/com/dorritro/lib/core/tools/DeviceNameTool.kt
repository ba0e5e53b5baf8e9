package com.dorritro.lib.core.tools

/** Names of found devices as the device list shows them. */
object DeviceNameTool {

    /** The advertised [name] without surrounding blanks or NUL padding. */
    fun getDeviceName(name: String): String = name.trim { it <= ' ' }
}
