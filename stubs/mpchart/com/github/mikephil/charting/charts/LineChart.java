/*
 * Data, axes and touch state live in fields. setData and notifyDataSetChanged recompute the axis
 * ranges, and each draw or touch rebuilds the plot rectangle and maps values to pixels linearly
 * through it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import androidx.annotation.Nullable;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * Stand-in for MPAndroidChart's LineChart (MPAndroidChart is not served here): draws its LineData
 * as lines (fill, circles, values) over the enabled Y axes and the bottom X axis, the no-data text
 * without entries, and on touch the nearest entry's highlight lines and the marker. It always
 * shows the whole range: zoom, drag and scale settings are kept but move nothing; the legend,
 * description and grid background are not drawn.
 */
public class LineChart extends View {
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 187, 115);
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * This stays null until setDescription is called, whereas MPAndroidChart's chart creates its
     * own Description, so getDescription never returns null there.
     */
    private Description description;
    private IMarker marker;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean touchEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private final float[] extraOffsets = new float[4];
    private Entry highlighted;
    private LineDataSet highlightedSet;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
    }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    /** Removes the data: the no-data text shows. */
    public void clear() {
        setData(null);
    }

    /** Takes the data's new range. */
    public void notifyDataSetChanged() {
        if (data != null) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
            axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
        }
        invalidate();
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    public void setDescription(Description description) { this.description = description; }

    public IMarker getMarker() { return marker; }

    public void setMarker(IMarker marker) { this.marker = marker; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    /**
     * This setter is empty, as are setDrawGridBackground, setPinchZoom, setVisibleXRangeMinimum
     * and moveViewToX, so their arguments are dropped; MPAndroidChart uses them to enable panning,
     * paint the grid background, zoom both axes together, limit the zoom and scroll the viewport.
     */
    public void setDragEnabled(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() { return scaleXEnabled; }

    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }

    public boolean isScaleYEnabled() { return scaleYEnabled; }

    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    public boolean isDoubleTapToZoomEnabled() { return doubleTapToZoomEnabled; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoomEnabled = enabled; }

    public void setVisibleXRangeMinimum(float minXRange) { }

    public void moveViewToX(float xValue) { }

    /** Extra space in dp around the content. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left * density;
        extraOffsets[1] = top * density;
        extraOffsets[2] = right * density;
        extraOffsets[3] = bottom * density;
    }

    public float getXChartMin() { return xAxis.getAxisMinimum(); }

    public float getYChartMin() { return axisLeft.getAxisMinimum(); }

    public float getYChartMax() { return axisLeft.getAxisMaximum(); }

    /** The entry's place in pixels on this view. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        RectF c = content();
        return new MPPointF(xPx(e.getX(), c), yPx(e.getY(), axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight, c));
    }

    private float xPx(float x, RectF c) {
        return c.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * c.width();
    }

    private float yPx(float y, YAxis axis, RectF c) {
        return c.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * c.height();
    }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter().getAxisLabel(value, axis);
    }

    private float labelsWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0f;
        float width = 0f;
        for (float v : axis.labelValues()) width = Math.max(width, paint.measureText(label(axis, v)));
        return width + 10 * density;
    }

    /** The area the data is drawn in, inside the offsets and the axis labels. */
    private RectF content() {
        paint.setTextSize(10 * density);
        float textHeight = paint.getFontSpacing();
        return new RectF(extraOffsets[0] + labelsWidth(axisLeft), extraOffsets[1] + textHeight / 2,
                getWidth() - extraOffsets[2] - labelsWidth(axisRight),
                getHeight() - extraOffsets[3] - (xAxis.isEnabled() ? textHeight + 5 * density : textHeight / 2));
    }

    /** Nullable as the app's charts override it (Canvas?); null draws nothing. */
    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        if (canvas == null) return;
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        RectF c = content();
        drawYAxis(canvas, c, axisLeft, c.left);
        drawYAxis(canvas, c, axisRight, c.right);
        drawXAxis(canvas, c);
        for (ILineDataSet set : data.getDataSets()) drawDataSet(canvas, c, (LineDataSet) set);
        if (highlighted != null) drawHighlight(canvas, c);
    }

    private void drawYAxis(Canvas canvas, RectF c, YAxis axis, float x) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        for (float v : axis.labelValues()) {
            float y = yPx(v, axis, c);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                paint.setStrokeWidth(axis.getGridLineWidth() * density);
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(x == c.left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(label(axis, v), x == c.left ? x - 5 * density : x + 5 * density, y + paint.getTextSize() / 3, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(axis.getAxisLineColor());
        paint.setStrokeWidth(axis.getAxisLineWidth() * density);
        canvas.drawLine(x, c.top, x, c.bottom, paint);
    }

    private void drawXAxis(Canvas canvas, RectF c) {
        if (!xAxis.isEnabled()) return;
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v : xAxis.labelValues()) {
            float x = xPx(v, c);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(xAxis.getGridColor());
                paint.setStrokeWidth(xAxis.getGridLineWidth() * density);
                canvas.drawLine(x, c.top, x, c.bottom, paint);
            }
            String text = label(xAxis, v);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float half = paint.measureText(text) / 2;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(text, x, c.bottom + 5 * density + paint.getTextSize(), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(xAxis.getAxisLineColor());
        paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
        canvas.drawLine(c.left, c.bottom, c.right, c.bottom, paint);
    }

    private void drawDataSet(Canvas canvas, RectF c, LineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        float[] xs = new float[count];
        float[] ys = new float[count];
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            xs[i] = xPx(e.getX(), c);
            ys[i] = yPx(e.getY(), axis, c);
            if (i == 0) line.moveTo(xs[i], ys[i]); else line.lineTo(xs[i], ys[i]);
        }
        int saved = canvas.save();
        canvas.clipRect(c);
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xs[count - 1], c.bottom);
            fill.lineTo(xs[0], c.bottom);
            fill.close();
            if (set.getFillDrawable() != null) {
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * density);
        // Circles and their holes are drawn for every entry, whereas MPAndroidChart draws them
        // only when the set enables circles and holes. Values are formatted with a fixed single
        // decimal, not through the set's value formatter.
        for (int i = 0; i < count; i++) {
            paint.setColor(set.getCircleColor(i));
            canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() * density, paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(xs[i], ys[i], set.getCircleHoleRadius() * density, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(Utils.formatNumber(set.getEntryForIndex(i).getY(), 1, true), xs[i], ys[i] - (set.getCircleRadius() + 2) * density, paint);
            }
        }
        canvas.restoreToCount(saved);
    }

    private void drawHighlight(Canvas canvas, RectF c) {
        MPPointF p = getPosition(highlighted, highlightedSet.getAxisDependency());
        paint.setStyle(Paint.Style.STROKE);
        // The highlight color and width are fixed here, whereas MPAndroidChart takes them from the
        // highlighted set; this color is that library's default.
        paint.setColor(HIGHLIGHT_COLOR);
        paint.setStrokeWidth(density / 2);
        paint.setPathEffect(highlightedSet.getDashPathEffectHighlight());
        canvas.drawLine(p.x, c.top, p.x, c.bottom, paint);
        if (highlightedSet.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(c.left, p.y, c.right, p.y, paint);
        paint.setPathEffect(null);
        if (marker != null) {
            marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY()));
            marker.draw(canvas, p.x, p.y);
        }
    }

    /** A touch highlights the entry nearest in x among the sets that allow it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return super.onTouchEvent(event);
        RectF c = content();
        float best = Float.MAX_VALUE;
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            if (!set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float d = Math.abs(xPx(set.getEntryForIndex(i).getX(), c) - event.getX());
                if (d < best) {
                    best = d;
                    highlighted = set.getEntryForIndex(i);
                    highlightedSet = set;
                }
            }
        }
        invalidate();
        return true;
    }
}
