package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis (MPAndroidChart is not served here): 10 % space above and below the data. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float space = dataMin < dataMax ? (dataMax - dataMin) * 0.1f : 0f;
        super.calculate(dataMin - space, dataMax + space);
    }
}
