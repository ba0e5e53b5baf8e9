package com.dorritro.module.battery.activity.monitor.view

import android.content.Context
import android.widget.TextView
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.bean.RealVolBean
import com.dorritro.module.battery.chart.XValueFormatter
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import java.util.Locale

/** The live chart's marker: the touched point's voltage and its time, above the point. */
class MonitorMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {

    /** Times as the chart's X labels give them (5 ms samples, as MonitorChartRealView's). */
    private var times = XValueFormatter(0, 5)

    fun setStartTime(startTime: Long) {
        times = XValueFormatter(startTime, 5)
    }

    /** The entry carries its [RealVolBean]. */
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        findViewById<TextView>(R.id.marker_vol).text = String.format(Locale.ENGLISH, "%.2fV", (e.data as RealVolBean).vol)
        findViewById<TextView>(R.id.marker_time).text = times.getFormattedValue(e.x)
        super.refreshContent(e, highlight)
    }

    override fun getOffset() = MPPointF(-(width / 2f), -height.toFloat())
}
