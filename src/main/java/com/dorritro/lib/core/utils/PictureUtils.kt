package com.dorritro.lib.core.utils

import android.graphics.Bitmap
import android.os.Environment
import com.blankj.utilcode.util.Utils
import java.io.File

/** Pictures the user keeps. */
object PictureUtils {

    /** Saves [bitmap] as a JPEG in the app's pictures folder and returns its file. */
    fun saveBitmap(bitmap: Bitmap): File {
        val app = Utils.getApp()
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: app.filesDir, "${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
