/*
 * Draws a circular gauge with two indicators: a filled pie wedge that grows from the start angle
 * and a dashed radial needle, both under a stroked ring whose ends are closed by radial lines at
 * minSpeed and maxSpeed, with value labels around the outside. Speeds map linearly to canvas
 * angles through mapSpeedToAngle and back through mapAngleToSpeed. setSpeed runs two
 * ValueAnimators that write the shared angle and speed fields and invalidate, and onDraw reads
 * those fields. The drawing rectangles and text sizes come from the view width in onSizeChanged,
 * so they only change when the size does.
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
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import kotlin.math.cos
import kotlin.math.sin

class CircleResultView : View {
    companion object {
        private const val BORDER_WIDTH = 24f
        private const val MAJOR_TICK_WIDTH = 4f
        private const val MAJOR_TICK_SIZE = 50f
        private const val MINOR_TICK_WIDTH = 2f
        private const val MINOR_TICK_SIZE = 25f
        private const val TICK_MARGIN = 10f
        private const val TICK_TEXT_MARGIN = 30f

    }

    var maxSpeed = 60f
        set(value) {
            // Redrawing moves the labels and end lines to the new scale, but the stored needle
            // angles are not remapped until the next setSpeed.
            field = value
            invalidate()
        }
    /**
     * Has no setter, so changing it does not invalidate; the constructor starts both speeds here.
     */
    var minSpeed = 0f

    /**
     * Canvas degrees, clockwise from the positive x axis because y grows downward: 135 is lower
     * left and a 270 sweep ends at 45, lower right, leaving a 90 degree gap at the bottom.
     */
    private var START_ANGLE = 135f
    private var SWEEP_ANGLE = 270f
    /**
     * Overwritten in the constructor; mapSpeedToAngle, mapAngleToSpeed and the fill sweep all
     * measure from it.
     */
    private var MIN_ANGLE = 225f
    private var MAX_ANGLE = -45f

    private var dpi = 1

    /**
     * Default 24 * 1.5 = 36 px.
     */
    var borderSize = BORDER_WIDTH * 1.5f
        set(value) {
            // The ring, the fill and the end lines share this width, and the dashed needle gets
            // half; the rectangles that depend on it are only recomputed in onSizeChanged.
            field = value
            paintIndicatorBorder.strokeWidth = value
            paintIndicatorFill.strokeWidth = value
            paintBorder.strokeWidth = value
            paintDashed.strokeWidth = value / 2
            invalidate()
        }

    var textGap = MAJOR_TICK_SIZE
        set(value) {
            field = value
            invalidate()
        }

    var metricText = "km/h"
        set(value) {
            field = value
            invalidate()
        }

    var borderColor = Color.parseColor("#402c47")
        set(value) {
            field = value
            paintIndicatorBorder.color = value
            paintTickBorder.color = value
            paintMajorTick.color = value
            paintMinorTick.color = value
            paintBorder.color = value
            paintDashed.color = value
            invalidate()
        }

    var fillColor = Color.parseColor("#d83a78")
        set(value) {
            field = value
            paintIndicatorFill.color = value
            invalidate()
        }

    var textColor = Color.parseColor("#f5f5f5")
        set(value) {
            field = value
            paintTickText.color = value
            paintSpeed.color = value
            paintMetric.color = value
            invalidate()
        }

    /**
     * centerY is also taken from width, so the circle is laid out on a width-by-width square; for
     * width 1000 the centre is (500, 500).
     */
    private val centerX: Float
        get() = width / 2f
    private val centerY: Float
        get() = width / 2f
    /**
     * For width 1000 this is 100 px.
     */
    private val padding: Float
        get() = width / 10f

    private val indicatorBorderRect = RectF()
    private val indicatorShapeRect = RectF()
    private val tickBorderRect = RectF()

    private val textBounds = Rect()

    /**
     * Written by the animators on every frame; renderBorderFill reads angle and renderDashedFill
     * reads angleDashed.
     */
    private var angle: Float = MIN_ANGLE
    private var angleDashed: Float = angle

    // paints
    private val paintIndicatorBorder: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = borderColor
        strokeWidth = borderSize
        strokeCap = Paint.Cap.SQUARE
    }
    private val paintIndicatorFill: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL_AND_STROKE
        color = fillColor
        strokeWidth = borderSize
        strokeCap = Paint.Cap.ROUND
    }
    private val paintTickBorder: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = borderColor
        strokeWidth = MAJOR_TICK_WIDTH
        strokeCap = Paint.Cap.ROUND
    }
    private val paintMajorTick: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = borderColor
        strokeWidth = MAJOR_TICK_WIDTH
        strokeCap = Paint.Cap.BUTT
    }
    private val paintBorder = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = borderColor
        strokeWidth = borderSize
        strokeCap = Paint.Cap.BUTT
    }
    private val paintDashed = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = borderColor
        strokeWidth = borderSize
        strokeCap = Paint.Cap.BUTT
        // Dash pattern of 12 dp drawn and 6 dp skipped, converted to pixels.
        pathEffect = DashPathEffect(floatArrayOf(SizeUtils.dp2px(12f).toFloat(), SizeUtils.dp2px(6f).toFloat()), 0f)
    }
    private val paintMinorTick: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = borderColor
        strokeWidth = MINOR_TICK_WIDTH
        strokeCap = Paint.Cap.BUTT
    }
    private val paintTickText: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = textColor
        textSize = 40f
    }
    private val paintSpeed: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = textColor
        textSize = 260f
    }
    private val paintMetric: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = textColor
        textSize = 50f
    }

    private val paintImg: Paint = Paint().apply {
        colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
    }

    // animators
    private val animator = ValueAnimator.ofFloat().apply {
        interpolator = AccelerateDecelerateInterpolator()
    }
    private val animatorDashed = ValueAnimator.ofFloat().apply {
        interpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * Updated from the animated angle on each frame, so a new setSpeed call during an animation
     * starts from the value shown at that moment.
     */
    var speed = 0f
        private set
    var speedDashed = 0f
        private set

    var endPoint = floatArrayOf(0f,0f)

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Reads the attributes before the angle bounds are derived, so the bounds see any custom
        // angles.
        obtainStyledAttributes(attrs, defStyle)

        speed = minSpeed
        speedDashed = minSpeed

        // The real angle bounds are derived here, after the attributes are read, so a custom start
        // or sweep angle is honoured. MIN_ANGLE equals START_ANGLE and MAX_ANGLE is START_ANGLE +
        // SWEEP_ANGLE, e.g. 135 + 270 = 405. Both needles start there, at minSpeed.
        MIN_ANGLE = START_ANGLE
        MAX_ANGLE = MIN_ANGLE + SWEEP_ANGLE
        angle = MIN_ANGLE
        angleDashed = angle

        dpi = resources.displayMetrics.densityDpi
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // The height spec is ignored: for width 1080 the height is 540 + 54 = 594.
        val newHeight = widthSize / 2 + widthSize / 20
        setMeasuredDimension(widthSize, newHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The ring stroke is centred on this rectangle. Width 1000 and border 36 give inset 18 +
        // 100 = 118, so the stroke spans 100 to 136 from each edge.
        indicatorBorderRect.set(borderSize / 2 + padding, borderSize / 2 + padding, width - borderSize / 2 - padding, width - borderSize  / 2 - padding)
        // Inset 54 + 100 = 154; the fill's stroke reaches 18 outward to 136, exactly the ring's
        // inner edge, so the wedge meets the ring with no gap.
        indicatorShapeRect.set(
            borderSize * 3 / 2 + padding,
            borderSize * 3 / 2 + padding,
            width - borderSize * 3 / 2 - padding,
            width - borderSize * 3 / 2 - padding
        )
        tickBorderRect.set(borderSize + TICK_MARGIN, borderSize + TICK_MARGIN, width - borderSize - TICK_MARGIN, width - borderSize  - TICK_MARGIN)

        paintSpeed.textSize = width / 4f
        paintMetric.textSize = width / 16f
        // Chosen by view width against screen width: on a 1080 px screen, width 1000 is above 720
        // and gets 1000 / 24, about 41.7.
        paintTickText.textSize = when {
            width > ScreenUtils.getScreenWidth() * 2 / 3 -> width / 24f
            width > ScreenUtils.getScreenWidth() / 3 -> SizeUtils.sp2px(12f).toFloat()
            else -> SizeUtils.sp2px(10f).toFloat()
        }
    }

    private fun obtainStyledAttributes(attrs: AttributeSet?, defStyle: Int) {

        // defStyle is passed as the default style attribute, with no default style resource.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CircleResultView,
            defStyle, 0
        )
        // An exception stops reading, so later attributes keep their defaults; the array is
        // recycled either way.
        try {

            // Read as integers, so a fractional default is truncated first.
            maxSpeed = typedArray.getInt(R.styleable.CircleResultView_circle_maxSpeed, maxSpeed.toInt()).toFloat()
            minSpeed = typedArray.getInt(R.styleable.CircleResultView_circle_minSpeed, minSpeed.toInt()).toFloat()

            START_ANGLE = typedArray.getInt(R.styleable.CircleResultView_circle_startAngle, START_ANGLE.toInt()).toFloat()
            SWEEP_ANGLE = typedArray.getInt(R.styleable.CircleResultView_circle_sweepAngle, SWEEP_ANGLE.toInt()).toFloat()


            // Each assignment goes through its setter, so the paints pick up the styled size and
            // colors.
            borderSize = typedArray.getDimension(R.styleable.CircleResultView_circle_borderSize, borderSize)
            textGap = typedArray.getDimension(R.styleable.CircleResultView_circle_textGap, textGap)
            metricText = typedArray.getString(R.styleable.CircleResultView_circle_metricText) ?: metricText

            borderColor = typedArray.getColor(R.styleable.CircleResultView_circle_borderColor, borderColor)
            fillColor = typedArray.getColor(R.styleable.CircleResultView_circle_fillColor, fillColor)
            textColor = typedArray.getColor(R.styleable.CircleResultView_circle_textColor, textColor)

        } catch (e: Exception) {
            // stop silently
        } finally {
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // draw fill and dashed indicator
        renderBorderFill(canvas)
        renderDashedFill(canvas)
        // draw border bottom
        renderBorderBottom(canvas)
        // draw border
        renderBorder(canvas)
        // draw tick labels
        renderMajorTicks(canvas)

    }

    private fun renderBorderBottom(canvas: Canvas) {


        // The length centerX - borderSize / 2 - padding is the ring's path radius, 500 - 18 - 100
        // = 382 for width 1000, so each end line reaches the middle of the ring stroke.
        canvas.drawLine(
            centerX,
            centerY,
            centerX + (centerX - borderSize / 2 - padding) * cos(toRadian(mapSpeedToAngle(minSpeed))),
            centerY + (centerY - borderSize / 2 - padding) * sin(
                toRadian(mapSpeedToAngle(minSpeed))
            ),
            paintBorder
        )




        canvas.drawLine(
            centerX,
            centerY,
            centerX + (centerX - borderSize / 2 - padding) * cos(toRadian(mapSpeedToAngle(maxSpeed))),
            centerY + (centerY - borderSize / 2 - padding) * sin(
                toRadian(mapSpeedToAngle(maxSpeed))
            ),
            paintBorder
        )

    }

    private fun renderMajorTicks(canvas: Canvas) {
        // A range over 20 gets a step of 4, otherwise 2; the default 0 to 60 gives 16 labels, 0V
        // to 60V.
        val valueRange = maxSpeed - minSpeed
        val majorTickStep = when {
            valueRange / 2f > 10 -> 4
            else -> 2
        }

        // Both bounds are truncated to Int, and the last label stops at the final step not above
        // maxSpeed, so 0 to 30 in steps of 4 ends at 28V.
        val labels = (minSpeed.toInt()..maxSpeed.toInt() step majorTickStep).map { "${it}V" }

        // index * step plus the truncated minSpeed gives back each label's value. Labels are
        // centred at radius centerX - padding / 2, 450 for width 1000, outside the ring's outer
        // edge at 400.
        labels.forEachIndexed { index, s ->
            drawTextCentred(
                canvas,
                s,
                centerX + (centerX - padding/2) * cos(toRadian(mapSpeedToAngle((minSpeed.toInt() + index * majorTickStep).toFloat()))),
                centerY + (centerY - padding/2) * sin(toRadian(mapSpeedToAngle((minSpeed.toInt() + index * majorTickStep).toFloat()))),
                paintTickText
            )
        }

    }

    private fun renderBorder(canvas: Canvas) {
        canvas.drawArc(indicatorBorderRect, START_ANGLE, SWEEP_ANGLE, false, paintIndicatorBorder)
    }

    private fun renderTickBorder(canvas: Canvas) {
        canvas.drawArc(tickBorderRect, START_ANGLE, SWEEP_ANGLE, false, paintTickBorder)
    }

    private fun renderBorderFill(canvas: Canvas) {
        // The sweep is zero at minSpeed and grows with angle; useCenter makes the arc a pie wedge
        // closed to the centre.
        canvas.drawArc(indicatorShapeRect, START_ANGLE, angle  - MIN_ANGLE, true, paintIndicatorFill)
    }

    private fun renderDashedFill(canvas: Canvas) {

        // Same radius as the end lines, at the dashed animator's current angle.
        canvas.drawLine(
            centerX,
            centerY,
            centerX + (centerX - borderSize / 2 - padding) * cos(toRadian(angleDashed)),
            centerY + (centerY - borderSize / 2 - padding) * sin(
                toRadian(angleDashed)
            ),
            paintDashed
        )

    }


    /**
     * With the default 0 to 60 and start 135, speed 30 maps to 135 + 0.5 * 270 = 270, straight up.
     */
    private fun mapSpeedToAngle(speed: Float): Float =
        MIN_ANGLE + (speed - minSpeed) / (maxSpeed - minSpeed) * SWEEP_ANGLE

    /**
     * Inverse of mapSpeedToAngle: angle 270 gives 0 + 135 / 270 * 60 = 30.
     */
    private fun mapAngleToSpeed(angle: Float): Float {
        val sweepSpeed = maxSpeed - minSpeed
        return minSpeed + (angle - MIN_ANGLE) / (SWEEP_ANGLE) * sweepSpeed
    }

    /**
     * Animates the fill to s and the needle to sDashed over d milliseconds. Values are not
     * clamped, so a value above maxSpeed sweeps past the end of the ring. onEnd is attached to
     * both animators, so it runs as each one ends.
     */
    fun setSpeed(s: Float, sDashed: Float, d: Long, onEnd: (() -> Unit)? = null) {
        // do the animation
        animator.apply {
            // Only this call's listeners: the next call replaces them rather than adding more.
            removeAllUpdateListeners()
            // Clearing the old listeners also drops the previous call's onEnd.
            removeAllListeners()
            // Starts from the angle of the current, possibly mid-animation, speed, so the motion
            // continues without a jump.
            setFloatValues(mapSpeedToAngle(this@CircleResultView.speed), mapSpeedToAngle(s))
            addUpdateListener { anim ->
                angle = anim.animatedValue as Float
                this@CircleResultView.speed = mapAngleToSpeed(angle)
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    onEnd?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            this.duration = d
            // Calling start on a running animator restarts it with the new values.
            start()
        }

        animatorDashed.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            // Same steps as the fill animator, applied to the dashed needle's angle and speed.
            setFloatValues(mapSpeedToAngle(this@CircleResultView.speedDashed), mapSpeedToAngle(sDashed))
            addUpdateListener { anim ->
                angleDashed = anim.animatedValue as Float
                this@CircleResultView.speedDashed = mapAngleToSpeed(angleDashed)
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    onEnd?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            this.duration = d
            start()
        }
    }


    private fun drawTextCentred(canvas: Canvas, text: String, cx: Float, cy: Float, paint: Paint) {
        // Bounds are measured relative to the baseline origin, so top is negative.
        paint.getTextBounds(text, 0, text.length, textBounds)
        // Subtracting the bounds' centre puts the middle of the text on (cx, cy): bounds from -30
        // to 0 give a centre of -15, so the baseline goes 15 px below cy.
        canvas.drawText(text, cx - textBounds.exactCenterX(), cy - textBounds.exactCenterY(), paint)
    }


    /**
     * The factor is pi / 180, converting degrees for cos and sin.
     */
    private fun toRadian(degrees: Float): Float = degrees * 0.017453292f

}
