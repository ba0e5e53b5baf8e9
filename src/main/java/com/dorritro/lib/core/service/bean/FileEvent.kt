package com.dorritro.lib.core.service.bean

/** A firmware download event: [action] 101 start, 102 progress ([percent]), 400 failure, 200 done at [filePath]. */
data class FileEvent(val action: Int, val url: String, val filePath: String = "", val percent: Int = 0)
