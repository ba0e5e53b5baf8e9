/*
 * Creates a new chart-text Paint on each call, tinted with view.themeColors.
 */
package com.dorritro.module.battery.view

import android.graphics.Paint

import com.blankj.utilcode.util.SizeUtils

internal class ChartVolViewTextPaint(
    private val view: ChartVolView
) : () -> Paint {

    override fun invoke(): Paint = Paint().apply {
        color = view.themeColors
        // Sized as 14sp converted to whole pixels.
        textSize = SizeUtils.sp2px(14f).toFloat()
    }
}
