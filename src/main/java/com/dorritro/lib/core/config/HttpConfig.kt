package com.dorritro.lib.core.config

/** The app's key and secret for signing API requests ([com.dorritro.lib.core.http.tool.SignTool]). */
object HttpConfig {
    const val APP_KEY = "js2000android"
    const val APP_SECRET = "6f1c0e8b2a9d4735b1e4c7a0d93f58e2"
}
