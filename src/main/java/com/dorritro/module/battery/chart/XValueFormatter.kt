package com.dorritro.module.battery.chart

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * X labels of the live chart: the clock time of x. A point averages 100 samples and x = point / 10,
 * so x counts thousands of samples, [intervalMs] apart, from [startTime]; e.g. x 1.0 with 5 ms is
 * 5 s after the start.
 */
class XValueFormatter(private val startTime: Long, private val intervalMs: Int) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String =
        SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date(startTime + (value * 1000 * intervalMs).toLong()))
}
