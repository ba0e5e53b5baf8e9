package com.dorritro.lib.core.config

import com.blankj.utilcode.util.Utils

/** Where the app keeps its files. */
object AppConfig {
    /** The folder of the recorded cranking samples (vols_*.txt), made on first use. */
    val dir: String
        get() = Utils.getApp().getExternalFilesDir("vols")!!.apply { mkdirs() }.absolutePath
}
