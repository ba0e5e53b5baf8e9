/*
 * Draws a voltage dial as an Android View: a background arc, gradient fill arcs up to one or two
 * pointer angles, tick marks with "V" labels, a centre value and radial-gradient pointer wedges.
 * Values map linearly to canvas angles through mapSpeedToAngle and back through mapAngleToSpeed,
 * with minSpeed placed at START_ANGLE. setSpeed drives two ValueAnimators whose update listeners
 * write angle, angleDashed, speed and speedDashed and then invalidate, so each onDraw reads the
 * latest values. Rects and text sizes come from the view width in onSizeChanged, and the gradient
 * colours come from voltageState through setTheme. The init block creates every paint before it
 * reads XML attributes, because the property setters write straight into those paints.
 */
package com.dorritro.lib.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import kotlin.math.cos
import kotlin.math.sin

/**
 * 圆形电压结果仪表盘自定义View.
 */
class CircleVoltageResultView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private var startThemeColor: Int = 0    //主题色start色值
    private var endThemeColor: Int = 0      //主题色end色值
    private var startSecondThemeColor: Int = 0    //第二指针主题色start色值
    private var endSecondThemeColor: Int = 0      //第二指针主题色end色值
    private var dpi: Int = 1                //屏幕密度dpi
    private var _maxSpeed = 60f             //仪表盘最大值
    private var _minSpeed = 0f             //仪表盘最小值
    /**
     * Shown only as the centre number. It is set by setCenterSpeed and never moves either pointer.
     */
    var speedCenter: Float = 0f
        private set

    private var _voltageState = 1
    private var _borderSize = 160f          //边缘粗细
    private var _borderOutSize = 36f       //边缘外圈粗细
    private var _pointerWidth = 320f        //指针的宽度
    private var _textGap = 50f              //表盘描应值的距边框距离
    private var _borderColor = Color.parseColor("#402c47")          //边框颜色
    private var _majorTickColor = Color.parseColor("#ffffff")       //大刻度线颜色值
    private var _minorTickColor = Color.parseColor("#73797979")       //小刻度线颜色值
    private var _textBorderAColor = Color.parseColor("#505359")     //文字圆圈渐变色颜色值
    private var _textBorderColor = Color.parseColor("#686b71")      //文字圆圈颜色值
    private var _borderOutColor = Color.parseColor("#63d450")       //圆圈外圈颜色
    private var _fillColor = Color.parseColor("#d83a78")            //填充颜色值
    private var _pointerColor = Color.parseColor("#4fa760")           //指针填充颜色值
    private var _secondPointerColor = Color.parseColor("#4c8ae8")          //指针填充颜色值
    private var _fillSecondColor = Color.parseColor("#677589")      //第二个指针填充颜色值
    private var _textColor = Color.parseColor("#f5f5f5")            //文字颜色值
    private var _metricText = "km/h"          //文字单位
    /**
     * Recomputed from the current width on each read. At 900 px it is 90, and it insets the label
     * ring and indicatorShapeRect.
     */
    private val padding: Float            //边框距离控件距离
        get() = width / 10.0f
    /**
     * Canvas angles run clockwise from 3 o'clock. The default 135 is the lower left, and a 270
     * sweep ends at 405, which is the lower right.
     */
    private var START_ANGLE: Float = 135f   //起始角度
    private var SWEEP_ANGLE: Float = 270f   //起始角度到结束角度的距离
    private val indicatorBorderRect = RectF()
    private val indicatorTextBorderRect = RectF()

    private val indicatorBorderOutRect = RectF()
    private val indicatorShapeRect = RectF()
    private val pointerRect = RectF()
    private val tickBorderRect = RectF()
    /**
     * Both angle limits start with these values but are overwritten at the end of init from
     * START_ANGLE and SWEEP_ANGLE. By default MIN_ANGLE becomes 135.
     */
    private var MIN_ANGLE = 225f        //初始值对应的角度
    private var MAX_ANGLE = -45f        //最大值对应的角度
    /**
     * Kotlin runs property initialisers in order, so this first takes 225. Init then resets it to
     * the new MIN_ANGLE.
     */
    private var angle: Float = MIN_ANGLE    //圆形指针初始化角度 0,360
    private var angleDashed: Float = MIN_ANGLE    //第二个指针初始化角度
    private var showSecondIndicator: Boolean = true //是否显示第二个指针

    //画笔
    private val paintIndicatorBorder: Paint //角度弧度线画笔
    private val paintIndicatorTextBorder: Paint //文字圈渐变色画笔
    private val paintIndicatorTextBorderStroke: Paint //文字圈画笔
    private val paintIndicatorBorderOut: Paint //外圈画笔
    private val paintIndicatorFill: Paint  //弧度填充画笔
    private val paintIndicatorSecondFill: Paint  //第二个圆弧指针
    private val paintPointer: Paint //圆形指针画笔
    private val paintSecondPointer: Paint //圆形第二个指针画笔
    private val paintTickBorder: Paint      //刻度尺单一圆弧描边画笔
    private val paintBorder: Paint          //圆环画笔
    private val paintDashed: Paint          //虚线圆环画笔
    private val paintMajorTick: Paint       //大刻度线画笔
    private val paintMinorTick: Paint       //小刻度线画笔
    private val paintTickText: Paint        //刻度Text画笔
    private val paintSpeed: Paint           //数值Text画笔
    private val paintMetric: Paint          //电压单位画笔
    private val paintImg: Paint             //图片画笔

    companion object {
        private const val BORDER_WIDTH = 24f            //边框宽度
        private const val MAJOR_TICK_WIDTH = 4f         //大刻度线宽度
        private const val MINOR_TICK_WIDTH = 3f         //小刻度线宽度
        /**
         * Ticks run from a radius MAJOR_TICK_SIZE inside the border to one TICK_MARGIN inside it,
         * so both tick kinds have the same length. Labels sit a further padding/2 inward.
         */
        private const val MAJOR_TICK_SIZE = 50f         //大刻度线长度
        private const val MINOR_TICK_SIZE = 25f   //小刻度线长度
        private const val TICK_TEXT_MARGIN = 30f        //大刻度线文字与边框的距离
        private const val TICK_MARGIN = 10f             //刻度线与边框的距离
    }

    /**
     * Both animators are created once in init and reused by every setSpeed call. Only their
     * values, listeners and duration change between calls.
     */
    private val animator: ValueAnimator
    private val animatorDashed: ValueAnimator
    var speed = 0f
        private set
    var speedDashed = 0f
        private set

    //1 绿色  2 黄色  其他 红色
    var voltageState: Int
        get() = _voltageState
        set(value) {
            _voltageState = value
            // setTheme swaps all four theme colours; the redraw shows them at once.
            setTheme()
            invalidate()
        }

    //maxSpeed 大于minSpeed
    var maxSpeed: Float
        get() = _maxSpeed
        set(value) {
            _maxSpeed = value
            invalidate()
        }

    var minSpeed: Float
        get() = _minSpeed
        set(value) {
            _minSpeed = value
        }

    //边框宽度
    var borderSize: Float
        get() = _borderSize
        set(value) {
            _borderSize = value
            // The border arc is slightly thinner than the fills. With the defaults 160 and 36 it
            // is 160 − 9 = 151, while each fill is 160 wide.
            paintIndicatorBorder.strokeWidth = _borderSize - _borderOutSize / 4
            paintIndicatorFill.strokeWidth = _borderSize

            paintIndicatorSecondFill.strokeWidth = _borderSize
            paintBorder.strokeWidth = _borderSize

            // The dashed ring is half the border width, so 80 with the default.
            paintDashed.strokeWidth = _borderSize / 2
            invalidate()
        }

    //外部小弧度大小
    var borderOutSize: Float
        get() = _borderOutSize
        set(value) {
            _borderOutSize = value
            paintIndicatorBorderOut.strokeWidth = _borderOutSize
            invalidate()
        }

    //指针宽度
    var pointerWidth: Float
        get() = _pointerWidth
        set(value) {
            _pointerWidth = value
            paintPointer.strokeWidth = _pointerWidth
            paintSecondPointer.strokeWidth = _pointerWidth
            invalidate()
        }

    //刻度值与边框的距离
    var textGap: Float
        get() = _textGap
        set(value) {
            _textGap = value
            invalidate()
        }

    //计量单位
    var metricText: String
        get() = _metricText
        set(value) {
            _metricText = value
            invalidate()
        }

    //边框颜色
    var borderColor: Int
        get() = _borderColor
        set(value) {
            _borderColor = value
            paintIndicatorBorder.color = _borderColor
            paintTickBorder.color = _borderColor
            paintBorder.color = _borderColor
            paintDashed.color = _borderColor
            invalidate()
        }

    //大刻度线颜色值
    var majorTickColor: Int
        get() = _majorTickColor
        set(value) {
            _majorTickColor = value
            paintMajorTick.color = _majorTickColor
            invalidate()
        }

    //小刻度线颜色值
    var minorTickColor: Int
        get() = _minorTickColor
        set(value) {
            _minorTickColor = value
            paintMinorTick.color = _minorTickColor
            invalidate()
        }

    //文字圈颜色值
    var textBorderColor: Int
        get() = _textBorderColor
        set(value) {
            _textBorderColor = value
            paintIndicatorTextBorderStroke.color = _textBorderColor
            invalidate()
        }

    //文字圈渐变色颜色值
    var textBorderAColor: Int
        get() = _textBorderAColor
        set(value) {
            _textBorderAColor = value
            paintIndicatorTextBorder.color = _textBorderAColor
            invalidate()
        }

    //弧度外圈颜色
    var borderOutColor: Int
        get() = _borderOutColor
        set(value) {
            _borderOutColor = value
            paintIndicatorBorderOut.color = _borderOutColor
            invalidate()
        }

    //填充圆框
    var fillColor: Int
        get() = _fillColor
        set(value) {
            _fillColor = value
            paintIndicatorFill.color = value
            invalidate()
        }
    //填充圆框
    var fillSecondColor: Int
        get() = _fillSecondColor
        set(value) {
            _fillSecondColor = value
            paintIndicatorSecondFill.color = value
            invalidate()
        }

    //指针内圈颜色
    var pointerColor: Int
        get() = _pointerColor
        set(value) {
            _pointerColor = value
            paintPointer.color = value
            invalidate()
        }
    //指针内圈颜色
    var secondPointerColor: Int
        get() = _secondPointerColor
        set(value) {
            _secondPointerColor = value
            paintSecondPointer.color = value
            invalidate()
        }

    //文本颜色
    var textColor: Int
        get() = _textColor
        set(value) {
            _textColor = value
            paintTickText.color = _textColor
            paintSpeed.color = _textColor
            paintMetric.color = _textColor
            invalidate()
        }

    //中心点的X值
    private val centerX: Float
        get() = width / 2f

    //中心点的Y值
    private val centerY: Float
        get() = width / 2f


    /**
     * The height is derived from the width alone, and heightMeasureSpec is ignored. With integer
     * division, 900 px wide gives 450 + 300 = 750 px high. centerY is also width/2, so all the
     * geometry is laid out in a width-by-width square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //重新测量宽高为正常值
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec) / 2 + MeasureSpec.getSize(widthMeasureSpec) / 3)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Pointer width follows the view width: at 900 px with borderOutSize 36 it is 300 − 18 −
        // 36 = 246. The setter also updates both pointer paints, and this must run before
        // pointerRect below, which is inset by half of it.
        pointerWidth = width / 3f - width / 50f - borderOutSize
        //刻度Text字号
        paintTickText.textSize = width / 28f
        paintSpeed.textSize = width / 18f
        paintMetric.textSize = width / 16f
        //圆弧矩形
        indicatorBorderRect.set(borderSize / 2, borderSize / 2, width - borderSize / 2, width - borderSize / 2)

        // This is the middle third of the square. Its radius is width/6, 150 at 900 px, which is
        // the same radius renderTextBorder gives its gradient.
        indicatorTextBorderRect.set(width / 3.0f, width / 3.0f, width - width / 3.0f, width - width / 3.0f)

        // This rect is inset by half its stroke, so the outer ring's outer edge touches the view
        // edge.
        indicatorBorderOutRect.set(borderOutSize / 2, borderOutSize / 2, width - borderOutSize / 2, width - borderOutSize / 2)

        indicatorShapeRect.set(borderSize * 3 / 2 + padding, borderSize * 3 / 2 + padding, width - borderSize * 3 / 2 - padding, width - borderSize * 3 / 2 - padding)
        //刻度尺描边矩形
        tickBorderRect.set(borderSize + TICK_MARGIN, borderSize + TICK_MARGIN, width - borderSize - TICK_MARGIN, width - borderSize - TICK_MARGIN)
        // The stroke is centred on the arc path, so its outer edge lies at width/2 − borderOutSize
        // and its inner edge a further pointerWidth in. At 900 px with pointerWidth 246, the wedge
        // spans radii 168 to 414, just outside the 150 text circle.
        pointerRect.set(pointerWidth / 2 + borderOutSize, pointerWidth / 2 + borderOutSize, width - pointerWidth / 2 - borderOutSize, width - pointerWidth / 2 - borderOutSize)
    }

    /**
     * Integer attributes are read with getInt, so fractional defaults are truncated. Each
     * assignment goes through its property setter, which updates the matching paints. maxSpeed is
     * assigned before minSpeed, and the typed array is recycled in finally whatever happens.
     */
    private fun obtainStyledAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.VoltageResultView, defStyleAttr, 0)
        try {
            maxSpeed = typedArray.getInt(R.styleable.VoltageResultView_voltage_maxSpeed, maxSpeed.toInt()).toFloat()
            minSpeed = typedArray.getInt(R.styleable.VoltageResultView_voltage_minSpeed, minSpeed.toInt()).toFloat()
            START_ANGLE = typedArray.getInt(R.styleable.VoltageResultView_voltage_startAngle, START_ANGLE.toInt()).toFloat()
            SWEEP_ANGLE = typedArray.getInt(R.styleable.VoltageResultView_voltage_sweepAngle, SWEEP_ANGLE.toInt()).toFloat()

            borderSize = typedArray.getDimension(R.styleable.VoltageResultView_voltage_borderSize, _borderSize)
            borderOutSize = typedArray.getDimension(R.styleable.VoltageResultView_voltage_borderOutSize, _borderOutSize)

            textGap = typedArray.getDimension(R.styleable.VoltageResultView_voltage_textGap, textGap)
            metricText = typedArray.getString(R.styleable.VoltageResultView_voltage_metricText) ?: metricText

            borderColor = typedArray.getColor(R.styleable.VoltageResultView_voltage_borderColor, borderColor)
            // When fillColor or textColor is absent from XML, it falls back to the border colour
            // just read, not to its own default.
            fillColor = typedArray.getColor(R.styleable.VoltageResultView_voltage_fillColor, borderColor)
            textColor = typedArray.getColor(R.styleable.VoltageResultView_voltage_textColor, borderColor)

            // The voltageState setter calls setTheme, so the theme colours are loaded here even
            // when the attribute is absent, because the default is 1.
            voltageState = typedArray.getInteger(R.styleable.VoltageResultView_voltage_state, 1)
            showSecondIndicator = typedArray.getBoolean(R.styleable.VoltageResultView_voltage_secondIndicator, true)
        } catch (e: Exception) {
            //ignore
        } finally {
            typedArray.recycle()
        }
    }


    /**
     * Later calls paint over earlier ones. The second fill goes under the primary fill, the outer
     * ring and ticks go over both, and the pointer wedges are drawn last, on top of everything.
     */
    override fun onDraw(canvas: Canvas) {
        //文字圈渐变
        renderTextBorder(canvas)
        //描边
        renderBorder(canvas)
        //渲染第二个弧度指针
        renderBorderSecondFill(canvas)
        //填充弧度
        renderBorderFill(canvas)
        //渲染外圈
        renderBorderOut(canvas)
        //小刻度
        renderMinorTicks(canvas)
        //大刻度
        renderMajorTicks(canvas)
        //电量值及单位
        renderSpeedAndMetricText(canvas)
        //指针
        renderIndicator(canvas)
    }

    //渲染大刻度
    private fun renderMajorTicks(canvas: Canvas) {
        //总共范围
        val sum = maxSpeed - minSpeed
        //根据范围动态设置每次循环的增加值
        var monad = 10
        // Label step from the range. 0..60 gives 60/10 = 6, so the step stays 10 and labels read
        // 0,10,…,60. 0..200 gives 20, so the step is 20. A range under 20 uses step 2.
        if (sum / 10 > 10F) {
            monad = 20
        } else if (maxSpeed - minSpeed < 20F) {
            // For example, 0..15 labels 0,2,…,14, because the int range stops at the last step not
            // above 15. Non-integer limits are truncated by toInt for the loop. Each label is
            // centred on a ring MAJOR_TICK_SIZE plus padding/2 inside the border.
            monad = 2
        }
        //控制循环
        for (i in minSpeed.toInt()..maxSpeed.toInt() step monad) {
            //根据当前的值计算角度，然后计算对应刻度上的点坐标来绘制刻度Text
            drawTextCentred(canvas, "${i}V", centerX + (centerX - borderSize - (padding / 2) - MAJOR_TICK_SIZE) *
                    cos(toRadian(mapSpeedToAngle(i.toFloat()))),//angle cosα
                    centerY + (centerY - borderSize - (padding / 2) - MAJOR_TICK_SIZE) *
                            sin(toRadian(mapSpeedToAngle(i.toFloat()))),//angle sinα
                    paintTickText)
        }
    }

    //渲染小线
    private fun renderMinorTicks(canvas: Canvas) {
        // Ticks are placed every 0.5 units from minSpeed through maxSpeed inclusive.
        var i = minSpeed
        val sum = maxSpeed - minSpeed
        //根据范围计算刻度单位
        var monad: Float = 10F
        // A range over 100 keeps monad at 10, the same as the default. A range under 20 uses 0.5.
        // Values whose i/monad truncates to 0 are skipped.
        if (sum / 10f > 10F) {
            monad = 10F
        } else if (maxSpeed - minSpeed < 20F) {
            monad = 0.5F
        }
        //根据当前的值计算角度，然后计算对应刻度上的点坐标来绘制刻度线
        while (i <= maxSpeed) {
            //根据范围动态处理展示
            if ((i * 10 / (monad * 10F)).toInt() != 0) {
                // With the default 0..60, nothing is drawn below 10, because 9.5/10 truncates to
                // 0. From 10 up, any i where 10·i mod 20 truncates to 0 is drawn with the major
                // paint, so 10, 12, 14 and so on. Odd and half values such as 10.5 or 11 get the
                // minor paint.
                if ((10 * i % 20F).toInt() == 0) {
                    //大刻度线
                    canvas.drawLine(centerX + (centerX - borderSize - MAJOR_TICK_SIZE) * cos(toRadian(mapSpeedToAngle(i))), centerY + (centerY - borderSize - MAJOR_TICK_SIZE) * sin(toRadian(mapSpeedToAngle(i))), centerX + (centerX - borderSize - TICK_MARGIN) * cos(toRadian(mapSpeedToAngle(i))), centerY + (centerY - borderSize - TICK_MARGIN) * sin(toRadian(mapSpeedToAngle(i))), paintMajorTick)
                } else {
                    //小刻度线
                    canvas.drawLine(centerX + (centerX - borderSize - MAJOR_TICK_SIZE) * cos(toRadian(mapSpeedToAngle(i))), centerY + (centerY - borderSize - MAJOR_TICK_SIZE) * sin(toRadian(mapSpeedToAngle(i))), centerX + (centerX - borderSize - TICK_MARGIN) * cos(toRadian(mapSpeedToAngle(i))), centerY + (centerY - borderSize - TICK_MARGIN) * sin(toRadian(mapSpeedToAngle(i))), paintMinorTick)
                }
            }
            //单位增加值
            i += 0.5F

        }
    }

    //渲染电压值
    private fun renderSpeedAndMetricText(canvas: Canvas) {
        //电压值

        drawTextCentred(canvas, "${String.format("%.2f",speedCenter)}V", width / 2f , width / 2f  , paintSpeed)
    }

    //渲染圆形指针
    private fun renderIndicator(canvas: Canvas) {
        // The shader is rebuilt on every draw from startThemeColor, so a voltageState change
        // reaches the pointer on the next frame without resetting the paint.
        paintPointer.setShader(RadialGradient(width/2f, width/2f,
                pointerRect.width()/2,
                ContextCompat.getColor(context, R.color.radia_color_center),
                startThemeColor,
                Shader.TileMode.CLAMP))
        // A 1° arc ending at the value's angle, drawn with a stroke as wide as pointerWidth, forms
        // the pointer wedge. The gradient radius is half of pointerRect's width, so the
        // theme colour is reached on the arc's centre line.
        canvas.drawArc(pointerRect, angle - 1, 1f, false, paintPointer)
        // The second pointer's gradient uses fixed colour resources rather than the theme, so
        // voltageState does not recolour it.
        if (showSecondIndicator) {
            //圆形指针
            paintSecondPointer.setShader(RadialGradient(width/2f, width/2f,
                    pointerRect.width()/2,
                    ContextCompat.getColor(context, R.color.radia_color_center),
                    ContextCompat.getColor(context, R.color.radia_blue_out),
                    Shader.TileMode.CLAMP))

            canvas.drawArc(pointerRect, angleDashed - 1, 1f, false, paintSecondPointer)
        }
    }

    private fun renderTextBorder(canvas: Canvas) {
        // The gradient radius width/6 matches indicatorTextBorderRect's radius, so the colour runs
        // from the centre to the circle's edge and clamps beyond it.
        paintIndicatorTextBorder.setShader(RadialGradient(width/2f, width/2f,
                width/6f,
                ContextCompat.getColor(context, R.color.inColor),
                ContextCompat.getColor(context, R.color.outColor),
                Shader.TileMode.CLAMP))
        // A full 360° arc drawn with useCenter true is a filled disc. The stroke paint then draws
        // a 12 px ring on the same circle.
        canvas.drawArc(indicatorTextBorderRect, 0f, 360f, true, paintIndicatorTextBorder)

        canvas.drawArc(indicatorTextBorderRect, 0f, 360f, true, paintIndicatorTextBorderStroke)
    }

    //渲染刻度弧线
    private fun renderBorder(canvas: Canvas) {
        // This is the unfilled track. It always spans the whole sweep, whatever the current value.
        canvas.drawArc(indicatorBorderRect, START_ANGLE, SWEEP_ANGLE, false, paintIndicatorBorder)
    }

    //渲染外围
    private fun renderBorderOut(canvas: Canvas) {
        //指针角度大于起始角度时才绘制外圈
        if (angle > MIN_ANGLE) {
            // The ring appears once the primary pointer has left the start angle, and then it
            // always covers the full sweep. Its gradient stops at SWEEP_ANGLE/360 (0.75 for 270),
            // so the colour changes across the dial and stays at the end colour through the gap.
            paintIndicatorBorderOut.setShader(SweepGradient(width / 2f, width / 2f,
                    intArrayOf(startSecondThemeColor, endSecondThemeColor, endSecondThemeColor),
                    floatArrayOf(0f, SWEEP_ANGLE / 360f, 1f)
            ))
            // SweepGradient starts at 3 o'clock. Rotating the canvas by START_ANGLE aligns the
            // gradient's 0 with the dial's start, and restore undoes the rotation for later draws.
            canvas.save()
            //旋转画布并绘制
            canvas.rotate(START_ANGLE, width / 2f, width / 2f)
            // The arc starts at 0 because the rotated canvas already points at START_ANGLE.
            canvas.drawArc(indicatorBorderOutRect, 0f, SWEEP_ANGLE, false, paintIndicatorBorderOut)
            canvas.restore()
        }
    }

    //渲染填充弧线
    private fun renderBorderFill(canvas: Canvas) {
        //设置填充渐变
        paintIndicatorFill.setShader(SweepGradient(width / 2f, width / 2f,
                intArrayOf(startThemeColor, endThemeColor, endThemeColor),
                floatArrayOf(0f, SWEEP_ANGLE / 360f, 1f)
        ))
        //画布旋转渲染
        canvas.save()
        //旋转画布并绘制
        canvas.rotate(START_ANGLE, width / 2f, width / 2f)
        // The canvas is rotated as in renderBorderOut, so the start is 0 and the sweep is the
        // pointer's offset from the start. Angle 270 with MIN_ANGLE 135 fills 135°, half the dial.
        // At MIN_ANGLE the sweep is 0 and nothing is drawn.
        canvas.drawArc(indicatorBorderRect, 0f, angle - MIN_ANGLE, false, paintIndicatorFill)
        canvas.restore()
    }
    //渲染第二个指针的填充弧线
    private fun renderBorderSecondFill(canvas: Canvas) {
        if (showSecondIndicator) {
            // This fill has no shader, so it needs no rotation and starts directly at START_ANGLE.
            // MIN_ANGLE equals START_ANGLE after init.
            canvas.drawArc(indicatorBorderRect, START_ANGLE, angleDashed - MIN_ANGLE, false, paintIndicatorSecondFill)
        }

    }

    //根据状态设置主题色
    private fun setTheme() {
        // This only loads the four colour fields. The caller invalidates, and the render methods
        // build shaders from these fields on the next draw.
        when (voltageState) 	{
            1 -> {
                startThemeColor = ContextCompat.getColor(context, R.color.vol_green_start)
                endThemeColor = ContextCompat.getColor(context, R.color.vol_green_end)
                startSecondThemeColor = ContextCompat.getColor(context, R.color.vol_green_start_second)
                endSecondThemeColor = ContextCompat.getColor(context, R.color.vol_green_end_second)
            }
            2 -> {
                startThemeColor = ContextCompat.getColor(context, R.color.vol_yellow_start)
                endThemeColor = ContextCompat.getColor(context, R.color.vol_yellow_end)
                startSecondThemeColor = ContextCompat.getColor(context,R.color.vol_yellow_start_second)
                endSecondThemeColor = ContextCompat.getColor(context, R.color.vol_yellow_end_second)
            }
            else -> {
                startThemeColor = ContextCompat.getColor(context, R.color.vol_red_start)
                endThemeColor = ContextCompat.getColor(context, R.color.vol_red_end)
                startSecondThemeColor = ContextCompat.getColor(context,R.color.vol_red_start_second)
                endSecondThemeColor = ContextCompat.getColor(context, R.color.vol_red_end_second)
            }
        }
    }

    //get 数值对应的角度位置
    private fun mapSpeedToAngle(speed: Float): Float {
        // With the defaults 0..60, START 135 and SWEEP 270, the value 30 gives 135 + 0.5 × 270 =
        // 270, straight up on the canvas.
        return MIN_ANGLE + (speed - minSpeed) / (maxSpeed - minSpeed) * SWEEP_ANGLE
    }

    //get 根据角度计算出电压
    private fun mapAngleToSpeed(angle: Float): Float {
        // This is the inverse of mapSpeedToAngle. Angle 270 gives 0 + 135/270 × 60 = 30. It
        // divides by the sweep, not by the value range.
        return minSpeed + (angle - MIN_ANGLE) / SWEEP_ANGLE * (maxSpeed - minSpeed)
    }

    //view 根据传入的数值设置对应指针的位置
    //d是动画时长
    fun setSpeed(s: Float, sDashed: Float, d: Long, onEnd: (() -> Unit)? = null) {
        // Only the lower bound is clamped. A value below minSpeed starts or ends the pointer at
        // minSpeed.
        var toSpeed = s
        var toSpeedDashed = sDashed
        if (toSpeed < minSpeed) {
            toSpeed = minSpeed
        }
        if (toSpeedDashed < minSpeed) {
            toSpeedDashed = minSpeed
        }


        //第一个指针动画
        animator.apply {
            // The animation starts from the current speed, which the update listener rewrites on
            // every frame. A call made mid-animation therefore continues from where the pointer is
            // instead of jumping back.
            setFloatValues(mapSpeedToAngle(speed), mapSpeedToAngle(toSpeed))
            // Only this call's listeners: the next call replaces them rather than adding more.
            removeAllUpdateListeners()
            removeAllListeners()
            addUpdateListener {
                val value = it.animatedValue as Float
                angle = value
                speed = mapAngleToSpeed(value)
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }
                override fun onAnimationEnd(animator: Animator) {
                    // Only the primary animator reports completion. The dashed animator has no end
                    // callback.
                    onEnd?.invoke()
                }
                override fun onAnimationCancel(animator: Animator) {
                }
                override fun onAnimationRepeat(animator: Animator) {
                }
            })

            duration = d
            start()
        }


        //第二个指针动画
        animatorDashed.apply {
            // Only update listeners are cleared here, because this animator is never given other
            // listeners.
            setFloatValues(mapSpeedToAngle(speedDashed), mapSpeedToAngle(toSpeedDashed))
            removeAllUpdateListeners()
            addUpdateListener {
                val value = it.animatedValue as Float
                angleDashed = value
                speedDashed = mapAngleToSpeed(value)
                invalidate()
            }
            duration = d

            start()
        }


    }

    //设置中心显示的电压值，小于等于0时显示0.1
    fun setCenterSpeed(vol: Float) {
        // Any value at or below zero shows as 0.1, so −3 is drawn as "0.10V".
        speedCenter = if (vol <= 0f) {
            0.1f
        } else {
            vol
        }
        invalidate()
    }

    init {
        // The initial stroke widths use the default fields. The setters called during attribute
        // loading, and then onSizeChanged, overwrite them.
        paintIndicatorBorder = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = borderColor
            strokeWidth = borderSize
            strokeCap = Paint.Cap.BUTT
        }

        //文字圈
        paintIndicatorTextBorder = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            color = textBorderAColor
            strokeWidth = 0f
            strokeCap = Paint.Cap.ROUND
        }

        //文字圈
        paintIndicatorTextBorderStroke = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = textBorderColor
            strokeWidth = 12f
            strokeCap = Paint.Cap.ROUND
        }

        //填充弧度外圈外边
        paintIndicatorBorderOut = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = borderOutColor
            // Half of borderOutSize at first. The borderOutSize setter replaces it with the full
            // value when attributes are loaded.
            strokeWidth = borderOutSize/2
            strokeCap = Paint.Cap.BUTT
        }

        //填充弧度
        paintIndicatorFill = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = fillColor
            strokeWidth = borderSize
            strokeCap = Paint.Cap.BUTT
        }

        //第二个指针
        paintIndicatorSecondFill = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = fillSecondColor
            strokeWidth = borderSize
            strokeCap = Paint.Cap.BUTT
        }

        //填充圆形指针
        paintPointer= Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = pointerColor

            strokeWidth = pointerWidth
            strokeCap = Paint.Cap.BUTT
        }
        //填充圆形指针
        paintSecondPointer= Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = secondPointerColor

            strokeWidth = pointerWidth
            strokeCap = Paint.Cap.BUTT
        }

        //刻度尺边框
        paintTickBorder = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = borderColor
            strokeWidth = 4f
            strokeCap = Paint.Cap.ROUND
        }

        //圆环
        paintBorder = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = borderSize
            color = borderColor
            strokeCap = Paint.Cap.BUTT
        }

        //虚线圆环
        paintDashed = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = borderSize
            color = borderColor
            strokeCap = Paint.Cap.BUTT
            //dp2px的工具方法，将dip或dp值转换为px值，保证尺寸大小不变
            pathEffect = DashPathEffect(floatArrayOf(SizeUtils.dp2px(12f).toFloat(), SizeUtils.dp2px(6f).toFloat()), 0f) //设置虚线的间隔和点的长度
        }

        //大刻度线
        paintMajorTick = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = majorTickColor
            strokeWidth = 4f
            strokeCap = Paint.Cap.BUTT
        }

        //小刻度线
        paintMinorTick = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = minorTickColor
            strokeWidth = 3f
            strokeCap = Paint.Cap.BUTT
        }

        //刻度Text
        paintTickText = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = textColor
            textSize = 40F
        }

        //数值Text
        paintSpeed = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = textColor
            textSize = 40f
        }

        //电压单位Text
        paintMetric = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = textColor
            textSize = 50f
        }

        //记录图片
        paintImg = Paint().apply {
            //去掉bitmap本身的图片色彩  setColorFilter
            colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        }

        //动画 第一个指针
        animator = ValueAnimator.ofFloat().apply {
            // Both pointers use the same easing and the same duration from setSpeed. When both
            // targets change by the same angle, they move in step.
            interpolator = AccelerateDecelerateInterpolator()
        }

        //虚线动画
        animatorDashed = ValueAnimator.ofFloat().apply {
            interpolator = AccelerateDecelerateInterpolator()
        }

        // This must follow the paint creation above, because the setters write into those paints.
        // It must also precede the angle setup below, because START_ANGLE and SWEEP_ANGLE may
        // change here.
        obtainStyledAttributes(attrs, defStyleAttr)

        //指针初始值及角度设置
        speed = minSpeed
        speedDashed = minSpeed
        // From here on the value scale starts at START_ANGLE. Both pointers rest at minSpeed, so
        // no fill is drawn until setSpeed runs.
        MIN_ANGLE = START_ANGLE
        MAX_ANGLE = MIN_ANGLE + SWEEP_ANGLE
        angle = MIN_ANGLE
        angleDashed = MIN_ANGLE
        dpi = resources.displayMetrics.densityDpi
    }

    //居中绘制文字
    private fun drawTextCentred(canvas: Canvas, text: String, cx: Float, cy: Float, paint: Paint) {
        // getTextBounds measures relative to the baseline origin. Subtracting the bounds' exact
        // centre puts the visual centre of the glyphs on (cx, cy). One shared Rect is reused for
        // every label.
        paint.getTextBounds(text, 0, text.length, textBounds)
        canvas.drawText(text, cx - textBounds.exactCenterX(), cy - textBounds.exactCenterY(), paint)
    }

    //文字bounds
    private val textBounds = Rect()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops the update listeners from invalidating a detached view. Android's
        // cancel also fires onAnimationEnd, so the onEnd callback from setSpeed still runs.
        if (animator.isRunning) {
            animator.cancel()
        }
        if (animatorDashed.isRunning) {
            animatorDashed.cancel()
        }
    }

    //角度转弧度
    private fun toRadian(degrees: Float): Float {
        // For example, 270° becomes about 4.712 radians, the input cos and sin need for tick and
        // label positions.
        return degrees * (Math.PI.toFloat() / 180f)
    }
}
