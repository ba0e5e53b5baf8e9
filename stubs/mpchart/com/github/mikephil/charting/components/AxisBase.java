package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart's AxisBase (MPAndroidChart is not served here): range, labels,
 * grid and axis line of one axis.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private boolean forceLabels;
    private ValueFormatter formatter;
    private boolean customMin;
    private boolean customMax;
    protected float axisMinimum;
    protected float axisMaximum;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public int getGridColor() { return gridColor; }

    public void setGridColor(int color) { gridColor = color; }

    /** In dp. */
    public float getGridLineWidth() { return gridLineWidth; }

    public void setGridLineWidth(float width) { gridLineWidth = width; }

    public int getAxisLineColor() { return axisLineColor; }

    public void setAxisLineColor(int color) { axisLineColor = color; }

    /** In dp. */
    public float getAxisLineWidth() { return axisLineWidth; }

    public void setAxisLineWidth(float width) { axisLineWidth = width; }

    public float getGranularity() { return granularity; }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public boolean isGranularityEnabled() { return granularityEnabled; }

    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    /** With force, exactly count labels spread evenly from the minimum to the maximum (2 to 25). */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public ValueFormatter getValueFormatter() {
        // With no formatter set, this one returns String.valueOf text, so 5 shows as "5.0".
        // MPAndroidChart instead falls back to a DefaultAxisValueFormatter whose decimals come
        // from the axis.
        if (formatter == null) formatter = new ValueFormatter() { };
        return formatter;
    }

    public void setValueFormatter(ValueFormatter formatter) { this.formatter = formatter; }

    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public float getAxisMaximum() { return axisMaximum; }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    /** Sets the range from the data's, where no fixed minimum or maximum is set. */
    public void calculate(float dataMin, float dataMax) {
        if (dataMin > dataMax) dataMin = dataMax = 0f;
        if (!customMin) axisMinimum = dataMin;
        if (!customMax) axisMaximum = dataMax;
        // A flat range is handled differently from MPAndroidChart, which widens both ends by 1.
        // Here data 5..5 gives 4..5, and dataMin above dataMax (as with no data) counts as 0..0
        // and gives -1..0.
        if (axisMaximum <= axisMinimum) {
            if (!customMin) axisMinimum -= 1f;
            if (!customMax || axisMaximum <= axisMinimum) axisMaximum = axisMinimum + 1f;
        }
    }

    /** The values that get labels and grid lines. */
    public float[] labelValues() {
        float range = axisMaximum - axisMinimum;
        if (forceLabels) {
            float[] values = new float[labelCount];
            for (int i = 0; i < labelCount; i++) values[i] = axisMinimum + range * i / (labelCount - 1);
            return values;
        }
        double step = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        step = Math.ceil(step / magnitude) * magnitude;
        if (granularityEnabled && step < granularity) step = granularity;
        double first = Math.ceil(axisMinimum / step) * step;
        int n = (int) Math.floor((axisMaximum - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) values[i] = (float) (first + step * i);
        return values;
    }
}
