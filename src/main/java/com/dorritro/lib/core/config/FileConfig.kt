package com.dorritro.lib.core.config

import android.content.Context
import java.io.File

/** Where the app keeps its files. */
object FileConfig {

    /** The folder (made if missing) of the result screenshots of a report type: 1 battery, 2 cranking, 3 charging. */
    @JvmStatic
    fun getReportFile(context: Context, cacheType: Int) = File(context.filesDir, "report/$cacheType").apply { mkdirs() }
}
