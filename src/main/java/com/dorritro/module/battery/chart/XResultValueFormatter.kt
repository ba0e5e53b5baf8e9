package com.dorritro.module.battery.chart

import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Locale

/**
 * X labels of the result chart: x is seconds (250 samples a second), e.g. 1.0 gives "1.0s".
 */
class XResultValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float) = String.format(Locale.ENGLISH, "%.1fs", value)
}
