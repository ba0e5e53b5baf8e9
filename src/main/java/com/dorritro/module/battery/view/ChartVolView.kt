package com.dorritro.module.battery.view

import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.view.MonitorChartResultView

/**
 * The result chart: the ChartVolView* factories take it, and MonitorChartResultView builds its
 * colours and paints through the create* functions below.
 */
typealias ChartVolView = MonitorChartResultView

internal fun createTextColor(view: ChartVolView) = ContextCompat.getColor(view.context, R.color.chart_text)

internal fun createThemeColors(view: ChartVolView) = ChartVolViewThemeColors(view)()

internal fun createThemeSecondColors(view: ChartVolView) = ChartVolViewThemeSecondColors(view)()

internal fun createWhiteColor(view: ChartVolView) = ChartVolViewWhiteColor(view)()

internal fun createTextPaint(view: ChartVolView) = ChartVolViewTextPaint(view)()

/** The label boxes' paint; its colour is set before each box. */
internal fun createTextBoundPaint(view: ChartVolView) = Paint(Paint.ANTI_ALIAS_FLAG)
