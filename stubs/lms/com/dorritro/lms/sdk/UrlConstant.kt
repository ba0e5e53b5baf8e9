package com.dorritro.lms.sdk

/** Stand-in for the account SDK's server address (see LMS); whoever runs the app may point it elsewhere. */
object UrlConstant {
    @JvmField
    var BASE_URL = "https://api.vendor.example"
}
