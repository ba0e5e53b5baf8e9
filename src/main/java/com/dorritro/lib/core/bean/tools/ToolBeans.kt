package com.dorritro.lib.core.bean.tools

import android.net.Uri

/**
 * A screenshot taken by ScreenShotUtils.shotScreen: its content [fileUri] and file [path]. Before a
 * shot [fileUri] is unset and reading it throws, which the share calls report as an error.
 */
class ScreenBean {
    lateinit var fileUri: Uri
    var path = ""
}

/** A [key] in a text that becomes a link to [link]. */
class TextLinkBean(val key: String, val link: String)
