package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet (MPAndroidChart is not served here): entries in the
 * order added and how the chart draws them (sizes in dp).
 */
public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR }

    private final List<Entry> entries;
    private Mode mode = Mode.LINEAR;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillAlpha = 85;
    private int circleColor = color;
    private int circleHoleColor = Color.WHITE;
    private float circleRadius = 8f;
    private float circleHoleRadius = 4f;
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private boolean highlightEnabled = true;
    private boolean drawHorizontalHighlightIndicator = true;
    private DashPathEffect highlightDash;

    public LineDataSet(List<Entry> values, String label) {
        // The list is copied and the label dropped. MPAndroidChart keeps the caller's list as its
        // entries and stores the label, so there entries later added to that list also show in the
        // set.
        entries = values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    public void addEntry(Entry e) { entries.add(e); }

    public int getEntryCount() { return entries.size(); }

    @Override
    public Entry getEntryForIndex(int index) { return entries.get(index); }

    public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    @Override
    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public float getLineWidth() { return lineWidth; }

    /**
     * Any width is kept as given, in dp. MPAndroidChart clamps it to 0..10 and stores it converted
     * to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public Drawable getFillDrawable() { return fillDrawable; }

    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    /** Alpha of the fill in the line's colour, used when no fill drawable is set. */
    public int getFillAlpha() { return fillAlpha; }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }

    public int getCircleColor(int index) { return circleColor; }

    public void setCircleColor(int color) { circleColor = color; }

    public int getCircleHoleColor() { return circleHoleColor; }

    public void setCircleHoleColor(int color) { circleHoleColor = color; }

    public float getCircleRadius() { return circleRadius; }

    /**
     * Any radius is taken here. MPAndroidChart ignores one below 1 and stores the rest converted
     * to pixels.
     */
    public void setCircleRadius(float radius) { circleRadius = radius; }

    public float getCircleHoleRadius() { return circleHoleRadius; }

    public void setCircleHoleRadius(float radius) { circleHoleRadius = radius; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public int getValueTextColor() { return valueTextColor; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public float getValueTextSize() { return valueTextSize; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public boolean isHighlightEnabled() { return highlightEnabled; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    public boolean isHorizontalHighlightIndicatorEnabled() { return drawHorizontalHighlightIndicator; }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { drawHorizontalHighlightIndicator = enabled; }

    /** Null for a solid highlight line. */
    public DashPathEffect getDashPathEffectHighlight() { return highlightDash; }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        highlightDash = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }
}
