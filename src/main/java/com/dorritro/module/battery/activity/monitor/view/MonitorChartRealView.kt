/*
 * Plots a list of RealVolBean readings as one filled line, with each bean's vol on the y-axis
 * against index * 0.1 on the x-axis. The constructor runs initChart, which resets the chart,
 * attaches the marker and sets up the axes on an empty LineData. The public addEntry copies the
 * caller's list under a lock. The private addEntry then re-runs initChart, builds a fresh data set
 * with createSet, fills it and picks the x label count from the list size. startTime is shared by
 * the marker and the x-axis formatter, so both use one time origin.
 */
package com.dorritro.module.battery.activity.monitor.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.bean.RealVolBean
import com.dorritro.module.battery.chart.XValueFormatter
import com.dorritro.module.battery.chart.YValueFormatter

class MonitorChartRealView : LineChart {
    /**
     * Holds the copy made by the public addEntry; each call replaces it, and the chart entries
     * keep references to its items.
     */
    private var dataList = ArrayList<RealVolBean>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Only this constructor configures the chart; the other two reach it by delegation.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initChart()
    }

    /**
     * 当前毫秒时间，忽略毫秒部分
     */
    private val startTime by lazy { (System.currentTimeMillis() / 1000) * 1000 }
    /**
     * These lazy colors are read during initChart, after the view's context exists, and keep their
     * values from then on.
     */
    private val textColor by lazy { ContextCompat.getColor(context, R.color.chart_text) }
    private val fillColor by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_chart_fill)
    }

    private val lineChartColors by lazy {
        ContextCompat.getColor(context, R.color.chart_line)
    }

    private val bgColor by lazy {
        ContextCompat.getColor(context, R.color.chart_bg)
    }

    private val axisChartColors by lazy {
        ContextCompat.getColor(context, R.color.chart_axis)
    }
    private val axisLine by lazy {
        ContextCompat.getColor(context, R.color.circle_white)
    }

    private val whiteColor by lazy {
        ContextCompat.getColor(context, R.color.white)
    }

    private fun initChart() {
        // Removes any plotted data, so each addEntry call, which runs initChart again, draws on an
        // empty chart.
        clear()
        setTouchEnabled(true)
        setDragEnabled(true)
        setDrawGridBackground(false)
        description = null
        setBackgroundResource(R.color.chart_bg)

        setScaleEnabled(true)
        // 对两轴均进行缩放,为true时XY比例被限制住了
        setPinchZoom(false)
        isDoubleTapToZoomEnabled = false
        // These switch off the scaling turned on by setScaleEnabled(true) above, so pinch scaling
        // ends up off on both axes while dragging stays on.
        isScaleYEnabled = false
        isScaleXEnabled = false

        // Adds 8dp of padding on the right and 4dp at the bottom around the plotted area.
        setExtraOffsets(0f, 0f, SizeUtils.dp2px(8f).toFloat(), SizeUtils.dp2px(4f).toFloat())
        setNoDataText(context.getString(R.string.http_code998))
        setNoDataTextColor(ContextCompat.getColor(context,R.color.chart_text))

        // Create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        val mv = MonitorMarkerView(context, R.layout.marker_lay)
        // startTime is rounded down to a whole second, so 12345 ms becomes 12000. It is fixed on
        // first access, so repeated initChart calls give the marker and XValueFormatter the same
        // origin.
        mv.setStartTime(startTime)
        mv.chartView = this
        marker = mv

        // add empty data
        val lineData = LineData()
        lineData.setValueTextColor(textColor)
        // Because this LineData starts empty, getDataSetByIndex(0) in addEntry finds no set and
        // creates one.
        data = lineData
        legend.form = Legend.LegendForm.CIRCLE
        legend.textColor = textColor
        legend.isEnabled = false
        //获取X轴
        //X轴字体颜色
        xAxis.textColor = textColor

        // 是否绘制X轴上的网格线(背景里的竖线)
        xAxis.setDrawGridLines(false);
        //X轴上网格线的颜色
        xAxis.gridColor = axisChartColors

        // 坐标轴线的颜色
        xAxis.axisLineColor = textColor
        xAxis.setAvoidFirstLastClipping(true)

        //启用X轴
        xAxis.isEnabled = true

        // 将X轴设置在底部,默认情况下,Y轴左右各有一个,X轴只有底部一个
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        //X轴上最小的间距,=1时label之间的间距为1
        //当granularityEnabled=true时,含义就变成了:label的间距 >= 最小间距
        xAxis.granularity = 1f
        //前面说了直接设置granularity可能会导致: label的间距 >= 最小间距
        // 所以需要对间距做一定限制,否则label之间的间隔可能会很小,密密麻麻
        xAxis.isGranularityEnabled = true
        //每个点都需要label,可以调用setLabelCount来设置,label的设置情况与granularity有关的。
        xAxis.setLabelCount(6, true);
        //前面的setGranularity和granularityEnabled都与label密切相关,那么就需要一个格式化器,
        // 根据value返回对应的label。
        //X轴坐标格式化
        //格式化: x轴坐标上的label文字, 默认是float格式,下面都是显示时间应使用的格式转换
        // 如果不设置的话默认,label显示是数字,并且保留一位小数
        xAxis.valueFormatter = XValueFormatter(startTime, 5)
        //获取Y轴左侧
        //Y轴刻度字体颜色
        axisLeft.textColor = textColor
        //Y轴左侧线颜色(即Y轴)
        axisLeft.axisLineColor = bgColor;
        //Y轴最大坐标值
        axisLeft.axisMaximum = 17f
        //Y轴最小坐标值
        axisLeft.axisMinimum = 6f
        //是否画网格线(即背景中横着穿过的线)
        axisLeft.setDrawGridLines(true);
        //Y轴网格线颜色
        axisLeft.gridColor = axisChartColors;
        //网格线宽度
        axisLeft.gridLineWidth = 1f;
        //Y轴线宽
        axisLeft.axisLineWidth = 0f;
        // With the bounds fixed at 6 and 17 and six forced labels, the ticks fall every (17 - 6) /
        // 5 = 2.2.
        axisLeft.setLabelCount(6, true);
        axisLeft.valueFormatter = YValueFormatter()
        //右侧Y轴
        axisRight.isEnabled = false
    }

    /**
     * Builds the only data set the chart holds. It is a linear, filled line on the left axis with
     * value labels hidden, and a touch shows only a dashed vertical highlight line.
     */
    private fun createSet(label: String? = ""): LineDataSet {
        val set = LineDataSet(null, label)
        set.mode = LineDataSet.Mode.LINEAR
        // 填充曲线下方区域
        set.setDrawFilled(true)
        set.fillDrawable = fillColor
        set.axisDependency = YAxis.AxisDependency.LEFT
        set.color = lineChartColors
        // 圆点颜色
        set.setCircleColor(lineChartColors)
        set.circleHoleColor = lineChartColors

        // 圆点半径
        set.circleRadius = 1f
        // 圆点空心半径
        set.circleHoleRadius = .5f
        //字体颜色
        set.valueTextColor = Color.WHITE
        // 线的宽度
        set.lineWidth = 1.5f
        set.fillAlpha = 200
        set.valueTextSize = 10f

        // 是否显示每点的值的文字
        set.setDrawValues(false)
        // 是否高亮显示 ( 显示Highlight 点击显示十字?)
        set.isHighlightEnabled = true
        // 是否显示水平高亮线
        set.setDrawHorizontalHighlightIndicator(false)
        //设置高亮线为虚线
        set.enableDashedHighlightLine(8f, 8f, 0f)
        return set
    }


    /**
     * 新增数据
     *
     * @param dataList 数值
     */
    fun addEntry(dataList: ArrayList<RealVolBean>) {
        // The lock on the view serializes concurrent updates. The shallow clone shields the stored
        // list from later changes to the caller's list, though both lists share the same bean
        // objects.
        synchronized(this) {
            this.dataList.clear()
            this.dataList = (dataList.clone() as ArrayList<RealVolBean>)
            addEntry(this.dataList, 1)
        }
    }

    private fun addEntry(dataList: ArrayList<RealVolBean>, type: Int = 1) {
        // Because initChart replaces data with an empty LineData, a new set is always created
        // below. This also resets the axis bounds and sets the x label count to 6 before the
        // size-based count further down overrides it.
        initChart()
        var set: ILineDataSet? = data.getDataSetByIndex(0)
        if (set == null) {
            set = createSet()
            data.addDataSet(set)
        }
        for (item in dataList) {
            // An index of 25 maps to x = 2.5, and vol is plotted unchanged as y.
            val entry = Entry(
                item.index * 0.1f, (item.vol)
            )
            // The bean is attached to the entry so that code reading Entry.data, such as a marker,
            // can get the full reading.
            entry.data = item
            data.addEntry(entry, 0)
        }
        data.notifyDataChanged()

        // let the chart know it's data has changed
        notifyDataSetChanged();

        // limit the number of visible entries
        setVisibleXRangeMinimum(30f);
        // X轴标签数量随数据量变化
        if (dataList.size <50){
            // Label counts step in bands of 50 items: 30 items give 1 label, 120 give 3, 220 give
            // 5, and 251 or more give 6.
            xAxis.setLabelCount(1, true);

        }else if (dataList.size in 50 until 100){
            xAxis.setLabelCount(2, true);

        }else if (dataList.size in 100 until 150){
            xAxis.setLabelCount(3, true);

        }else if (dataList.size in 150 until 200){
            xAxis.setLabelCount(4, true);

        }else if (dataList.size in 200 until 251){
            xAxis.setLabelCount(5, true);

        }else{
            xAxis.setLabelCount(6, true);

        }
    }

    /**
     * In mode 1 only the minimum changes, leaving the maximum as it was. Any other mode pads both
     * bounds by 10% of the span, so vols from 10 to 12 give bounds of 9.8 and 12.2.
     */
    private fun setY(dataList: ArrayList<RealVolBean>, type: Int = 1) {
        val yList = ArrayList<Float>()
        for (item in dataList) {
            yList.add((item.vol))
        }
        if (type == 1) {
            // minOrNull returns null on an empty list, and the minimum then falls back to 10;
            // otherwise it sits 2 below the lowest vol, so a lowest vol of 11 gives a minimum of
            // 9.
            axisLeft.axisMinimum = yList.minOrNull()?.let { it - 2f } ?: 10f
        } else {
            val yMin = yList.minOrNull()
            val yMax = yList.maxOrNull()
            // An empty list leaves both bounds untouched.
            if (yMin != null && yMax != null) {
                axisLeft.axisMaximum = yMax + (yMax - yMin) * 0.1f
                axisLeft.axisMinimum = yMin - (yMax - yMin) * 0.1f
            }
        }
    }
}
