/*
 * Returns the chart_theme_second color, read again from the view's context whenever invoked.
 */
package com.dorritro.module.battery.view

import androidx.core.content.ContextCompat
import com.dorritro.module.battery.R

internal class ChartVolViewThemeSecondColors(
    private val view: ChartVolView
) : () -> Int {

    override fun invoke(): Int = ContextCompat.getColor(view.context, R.color.chart_theme_second)
}
