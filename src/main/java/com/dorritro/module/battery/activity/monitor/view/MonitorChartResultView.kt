/*
 * Draws a line chart of a voltage series and overlays two marked points on it. addEntry rebuilds
 * the chart and plots one entry per sample. indexTip then stores two voltage values and, one
 * second later on the main thread, converts two entry indices and the axis bounds into pixel
 * positions. onDraw draws the chart first, then uses those positions to add a vertical dashed line
 * with a labelled dot for the first point and a horizontal dashed line with a labelled dot for the
 * second. Calling addEntry clears the marker points, so indexTip must follow it for markers to
 * show.
 */
package com.dorritro.module.battery.activity.monitor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.elvishew.xlog.XLog
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.MPPointF
import com.dorritro.module.battery.R
import com.dorritro.module.battery.chart.XResultValueFormatter
import com.dorritro.module.battery.chart.YResultValueFormatter
import com.dorritro.module.battery.view.*

/**
 * 蓄电池监测 - 检测结果 - chart view
 */
class MonitorChartResultView : LineChart {
    // Main-thread handler that runs the delayed position lookup in showTip; onDetachedFromWindow
    // empties its queue so no pending lookup runs after the view leaves the window.
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    /** 点状态/数值 color */
    private val textColor by lazy { createTextColor(this) }

    /** fill color */
    private val fillColor by lazy { ContextCompat.getDrawable(context, R.drawable.bg_chart_fill) }

    /** line color */
    private val lineChartColors by lazy { ContextCompat.getColor(context, R.color.chart_line) }

    /** 主题 color */
    internal val themeColors by lazy { createThemeColors(this) }

    /** 第二个点的主题 color */
    private val themeSecondColors by lazy { createThemeSecondColors(this) }

    /** 背景 color */
    private val bgColor by lazy { ContextCompat.getColor(context, R.color.chart_bg) }

    /** X/Y轴 color */
    private val axisChartColors by lazy { ContextCompat.getColor(context, R.color.chart_axis) }

    /** 标记文字 color：white */
    private val whiteColor by lazy { createWhiteColor(this) }

    /** circle out color */
    private val circleOutColor by lazy { ContextCompat.getColor(context, R.color.chart_result_circle_second) }

    /** 第一个点位置 */
    private var pointFirst: MPPointF? = null

    /** 第二个点位置 */
    private var pointSecond: MPPointF? = null

    /** X 起点位置 */
    private var pointXBegin: MPPointF? = null

    /** Y 轴最低 */
    private var pointYMin: MPPointF? = null

    /** y轴最高 */
    private var pointYMax: MPPointF? = null

    // Shared by both marker lines. Each draw method sets its color before use, because one Paint
    // serves both. The dash pattern is 8 px on and 8 px off with a 4 px phase.
    private val linePaint by lazy {
        Paint().apply {
            color = themeColors
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            pathEffect = DashPathEffect(floatArrayOf(8f, 8f), 4f)
        }
    }

    // Reused for the inner and outer marker circles, so its color is reset before every circle.
    private val circlePaint by lazy {
        Paint().apply {
            color = themeColors
        }
    }

    /** 文字 */
    private val textPaint by lazy { createTextPaint(this) }

    /** 文字框 */
    private val textBoundPaint by lazy { createTextBoundPaint(this) }

    /** 第一个点的电压值 */
    private var minVol = 0f

    /** 第二个点的电压值 */
    private var secondVol = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // Every constructor ends here, so the chart is fully configured before any data arrives.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initChart()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        // Markers are drawn after super.onDraw so they sit on top of the plotted line and axes.
        drawLineFirst(canvas)
        drawLine(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun initChart() {
        clear()
        setTouchEnabled(true)
        setDragEnabled(true)
        setDrawGridBackground(false)
        setDescription(null)
        setBackgroundResource(R.color.chart_bg)

        // Scaling is switched on globally, but X and Y scaling and both zoom gestures are off,
        // which leaves drag as the only touch effect.
        setScaleEnabled(true)
        setPinchZoom(false)
        setDoubleTapToZoomEnabled(false)
        setScaleYEnabled(false)
        setScaleXEnabled(false)

        setExtraOffsets(SizeUtils.dp2px(1f).toFloat(), 0f, SizeUtils.dp2px(4f).toFloat(), SizeUtils.dp2px(1f).toFloat())
        setNoDataText(context.getString(R.string.http_code998))

        // create a data object with additions to it is possible to make additions to the data later
        val data = LineData()
        data.setValueTextColor(textColor)
        // An empty LineData is installed here, so addEntry always finds data to append to.
        setData(data)

        // get the legend (only possible after setting data)
        val legend = getLegend()
        // modify the legend
        legend.setForm(Legend.LegendForm.CIRCLE)
        legend.setTextColor(textColor)
        legend.isEnabled = false

        val xAxis = getXAxis()
        xAxis.setTextColor(textColor)
        xAxis.setDrawGridLines(false)
        xAxis.setGridColor(axisChartColors)
        xAxis.setAxisLineColor(textColor)
        // avoid first and last labels partial clipping
        xAxis.setAvoidFirstLastClipping(true)
        xAxis.isEnabled = true
        // set x-axis position as normal, not at the top
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        //多少个labels 或者 xvalue的间隔
        xAxis.setGranularity(1f)
        xAxis.isGranularityEnabled = true
        xAxis.valueFormatter = XResultValueFormatter()

        val axisLeft = getAxisLeft()
        axisLeft.setTextColor(textColor)
        axisLeft.setAxisLineColor(bgColor)
        // The left axis is fixed to 6..17 whatever the data, so values outside that band are
        // clipped.
        axisLeft.setAxisMaximum(17f)
        axisLeft.setAxisMinimum(6f)
        axisLeft.setDrawGridLines(true)
        axisLeft.setGridColor(axisChartColors)
        axisLeft.gridLineWidth = 1f
        // With force set to true, exactly six evenly spaced labels are drawn: 6, 8.2, 10.4, 12.6,
        // 14.8 and 17.
        axisLeft.setLabelCount(6, true)
        axisLeft.valueFormatter = YResultValueFormatter()
        getAxisRight().isEnabled = false
    }

    /**
     * 创建折线数据
     */
    private fun createSet(label: String = ""): LineDataSet {
        // Starts with no entries; addEntry appends them one by one through LineData.addEntry on
        // dataset index 0.
        val set = LineDataSet(null, label)
        set.mode = LineDataSet.Mode.LINEAR
        set.setDrawFilled(true)
        set.fillDrawable = fillColor
        set.axisDependency = YAxis.AxisDependency.LEFT
        set.color = lineChartColors
        set.setCircleColor(lineChartColors)
        set.setCircleHoleColor(lineChartColors)
        // The 1 px circle and 0.5 px hole keep the per-sample dots nearly invisible, so the series
        // reads as a plain filled line.
        set.setCircleRadius(1f)
        set.setCircleHoleRadius(0.5f)
        set.valueTextColor = Color.WHITE
        set.lineWidth = 1.5f
        set.fillAlpha = 200
        set.valueTextSize = 10f
        set.setDrawValues(false)
        set.isHighlightEnabled = true
        set.setDrawHorizontalHighlightIndicator(false)
        set.enableDashedHighlightLine(8f, 8f, 0f)
        return set
    }

    /**
     * 加载图表数据
     * @param type 类型
     * @param dataList 电压集合
     */
    fun addEntry(dataList: ArrayList<Float>, type: Int = 1) {
        // Clears the chart and installs an empty LineData, so the lookup below finds no set and
        // each call replaces the previous series. The previous series' markers are dropped too,
        // until indexTip places new ones.
        initChart()
        pointFirst = null
        pointSecond = null
        val lineData = data
        var set = lineData.getDataSetByIndex(0)
        if (set == null) {
            set = createSet()
            lineData.addDataSet(set)
        }
        var index = 0
        dataList.forEach {
            val value = it
            // Each sample's x value is its position divided by 250, so sample 0 sits at x 0 and
            // sample 500 at x 2.0. The raw voltage is also kept as the entry's payload.
            val entry = Entry(index / 250f, value)
            entry.data = value
            lineData.addEntry(entry, 0)
            index++
        }
        lineData.notifyDataChanged()
        // Makes the chart recalculate its bounds from the new entries; without this the new series
        // is not shown.
        notifyDataSetChanged() //调用此行图标才能显示出来
        // The minimum visible range equals the full series width in x units. For example, 1000
        // samples give 4.0, so the view cannot zoom in past the whole series.
        setVisibleXRangeMinimum(dataList.size / 250f)
        moveViewToX(lineData.entryCount.toFloat())
        XLog.w("chart vols size: ${dataList.size}")
    }

    /**
     * 设置轴
     */
    private fun setY(dataList: ArrayList<Float>, type: Int = 1) {
        val axisLeft = getAxisLeft()
        // Sets the axis minimum to 2 below the smallest value, or to 10 when the list is empty.
        // For example, a minimum of 11.5 gives an axis minimum of 9.5.
        val vol = dataList.minOrNull()
        axisLeft.axisMinimum = if (vol == null) {
            10f
        } else {
            vol - 2f
        }
    }

    /**
     * 标记两个电压点
     * @param minVol 第一个点电压
     * @param startVol 第二个点电压
     * @param firstIndex 第一个点index
     * @param secondIndex 第二个点index
     */
    fun indexTip(minVol: Float, startVol: Float, firstIndex: Int, secondIndex: Int) {
        // These two values are only used as label text in the draw methods; positions come from
        // the indices passed to showTip.
        this.minVol = minVol
        this.secondVol = startVol
        XLog.w("first vol: $minVol, second vol: $secondVol")
        XLog.w("first index: $firstIndex, second index: $secondIndex")
        showTip(firstIndex, secondIndex)
    }

    /**
     * 计算当前点的位置, 准备整个绘制操作
     * @param index 第一个点index
     * @param indexSecond 第二个点index
     */
    private fun showTip(index: Int, indexSecond: Int) {
        // Positions are read from the chart's transformer one second after the call, not at call
        // time. onDraw draws nothing for the markers until this runs and calls invalidate.
        mHandler.postDelayed({
            try {
                val lineData = data
                val set1 = lineData.getDataSetByIndex(0)
                pointFirst = getPosition(set1.getEntryForIndex(index), set1.axisDependency)
                pointSecond = getPosition(set1.getEntryForIndex(indexSecond), set1.axisDependency)
                // The entry index is xChartMin truncated to an int. For a series starting at x 0
                // this is entry 0, and its pixel x becomes the left end of the horizontal line.
                pointXBegin = getPosition(set1.getEntryForIndex(xChartMin.toInt()), set1.axisDependency)
                // The bottom and top of the axis range, converted at x 0; only their pixel y
                // values are used, as the ends of the vertical line.
                pointYMin = getPosition(Entry(0f, yChartMin), set1.axisDependency)
                pointYMax = getPosition(Entry(0f, yChartMax), set1.axisDependency)
                invalidate()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("123", "绘制图异常")
            }
        }, 1000)
    }

    /**
     * 绘制第一个点的纵轴直线和标记
     */
    private fun drawLineFirst(canvas: Canvas) {
        // Nothing is drawn until showTip has produced a first position; the axis bounds must also
        // be present.
        val first = pointFirst ?: return
        linePaint.setColor(themeColors)
        val yMax = pointYMax ?: return
        val yMin = pointYMin ?: return
        canvas.drawLine(first.x, yMin.y, first.x, yMax.y, linePaint)

        // Two concentric circles, a 5 dp ring in circleOutColor under a 4 dp theme-colored dot,
        // give a 1 dp outer rim.
        val outRadius = SizeUtils.dp2px(5f).toFloat()
        val radius = SizeUtils.dp2px(4f).toFloat()
        circlePaint.setColor(circleOutColor)
        canvas.drawCircle(first.x, first.y, outRadius, circlePaint)
        circlePaint.setColor(themeColors)
        canvas.drawCircle(first.x, first.y, radius, circlePaint)

        val roundSize = 8f
        val padding = SizeUtils.dp2px(6f)
        val offsetTop = SizeUtils.dp2px(8f)
        val offsetLeft = SizeUtils.dp2px(8f)
        // The label starts 16 dp to the right of the point. Its baseline sits 6 dp above the
        // point, moved down by half the ring radius.
        var offsetX = first.x + offsetLeft + offsetTop
        val offsetY = first.y - padding + outRadius / 2
        // Two decimals, so 12.345 becomes "12.35".
        val text = String.format("%.2f", minVol)
        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val boundWidth = bounds.right - bounds.left.toFloat()
        //整个UI超出界限替换为左边偏移
        if (offsetX + boundWidth + offsetLeft > width) {
            offsetX = first.x - offsetLeft - offsetTop - boundWidth
        }
        // The measured text bounds are shifted to the drawing origin and padded by 8 dp on each
        // side and 6 dp above and below.
        val rect = RectF(
            bounds.left + offsetX - offsetLeft,
            bounds.top + offsetY - padding,
            bounds.right + offsetX + offsetLeft,
            bounds.bottom + offsetY + padding
        )
        // The outer rect is filled in circleOutColor, then the same rect inset by this 1 dp is
        // filled in the theme color, leaving a 1 dp border.
        val StrengthSize = SizeUtils.dp2px(1f)
        textBoundPaint.setColor(circleOutColor)
        canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, roundSize, roundSize, textBoundPaint)
        textBoundPaint.color = themeColors
        canvas.drawRoundRect(
                rect.left+StrengthSize,rect.top+StrengthSize,rect.right-StrengthSize,
                rect.bottom-StrengthSize,roundSize,roundSize,textBoundPaint)

        textPaint.color = whiteColor
        canvas.drawText(text, offsetX, offsetY, textPaint)
    }

    /**
     * 绘制第二个点的横线和标记
     */
    private fun drawLine(canvas: Canvas) {
        // Uses the second stored position and the left start point; if either is missing, the
        // whole second marker is skipped.
        val second = pointSecond ?: return
        linePaint.setColor(themeSecondColors)
        val xStart = pointXBegin ?: return
        // The horizontal line runs from the first entry's pixel x to 16 dp short of the view's
        // right edge, at the second point's height.
        val xEnd = width.toFloat() - SizeUtils.dp2px(16f)
        canvas.drawLine(xStart.x, second.y, xEnd, second.y, linePaint)

        val outRadius = SizeUtils.dp2px(5f).toFloat()
        val radius = SizeUtils.dp2px(4f).toFloat()
        circlePaint.setColor(circleOutColor)
        canvas.drawCircle(second.x, second.y, outRadius, circlePaint)
        circlePaint.setColor(themeSecondColors)
        canvas.drawCircle(second.x, second.y, radius, circlePaint)

        val roundSize = 8f
        val padding = SizeUtils.dp2px(6f)
        val offsetTop = SizeUtils.dp2px(8f)
        val offsetLeft = SizeUtils.dp2px(8f)
        // Label placement matches the first marker: 16 dp to the right, with the same baseline
        // offset.
        var offsetX = second.x + offsetLeft + offsetTop
        val offsetY = second.y - padding + outRadius / 2
        val text = String.format("%.2f", secondVol)
        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val boundWidth = bounds.right - bounds.left.toFloat()
        //整个UI超出界限替换为左边偏移
        if (offsetX + boundWidth + offsetLeft > width) {
            offsetX = second.x - offsetLeft - offsetTop - boundWidth
        }
        val rect = RectF(
            bounds.left + offsetX - offsetLeft,
            bounds.top + offsetY - padding,
            bounds.right + offsetX + offsetLeft,
            bounds.bottom + offsetY + padding
        )
        val StrengthSize = SizeUtils.dp2px(1f)
        textBoundPaint.setColor(circleOutColor)
        canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, roundSize, roundSize, textBoundPaint)
        textBoundPaint.color = themeSecondColors
        canvas.drawRoundRect(
                rect.left+StrengthSize,rect.top+StrengthSize,rect.right-StrengthSize,
                rect.bottom-StrengthSize,roundSize,roundSize,textBoundPaint)
        textPaint.color = whiteColor
        canvas.drawText(text, offsetX, offsetY, textPaint)
    }

}
