package com.dorritro.module.battery.chart

import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Locale

/**
 * Y labels of the live chart: volts, e.g. 12.6 gives "12.6V".
 */
class YValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float) = String.format(Locale.ENGLISH, "%.1fV", value)
}
