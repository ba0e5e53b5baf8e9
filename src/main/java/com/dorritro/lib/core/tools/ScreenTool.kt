/*
 * Decides tablet versus phone from physical screen size. A diagonal of at least 7 returns true.
 */
package com.dorritro.lib.core.tools

import com.blankj.utilcode.util.ScreenUtils
import kotlin.math.pow
import kotlin.math.sqrt

object ScreenTool {
    fun isShowLandscape(): Boolean{
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        val dpi = ScreenUtils.getScreenDensityDpi()
        // Pixel diagonal over dpi gives inches; for example, 1080x1920 at 480 dpi gives about 4.6,
        // so the result is false.
        val screenDiagonal = sqrt((screenWidth.toDouble().pow(2) + screenHeight.toDouble().pow(2))) / dpi
        if (screenDiagonal >= 7){
            return true//平板
        }
        return false//手机
    }
}
