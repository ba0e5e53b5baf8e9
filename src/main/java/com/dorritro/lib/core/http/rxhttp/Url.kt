/*
 * Holds the update URL and base API URL, mutable and Java-visible.
 */
package com.dorritro.lib.core.http.rxhttp

object Url {

    /**升级*/
    @JvmField
    var update = "https://api.vendor.example"

    /**外网地址*/
    @JvmField
    var baseUrl = "https://api.vendor.example"
}
