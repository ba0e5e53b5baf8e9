/*
 * Resolves the chart_line color from the view's context on each call; nothing is cached.
 */
package com.dorritro.module.battery.view

import androidx.core.content.ContextCompat
import com.dorritro.module.battery.R

internal class ChartVolViewThemeColors(
    private val view: ChartVolView
) : () -> Int {

    override fun invoke(): Int = ContextCompat.getColor(view.context, R.color.chart_line)
}
