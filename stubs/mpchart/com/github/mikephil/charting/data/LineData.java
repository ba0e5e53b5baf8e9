package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineData (MPAndroidChart is not served here): the chart's data
 * sets (LineDataSet here); minima and maxima are computed when asked.
 */
public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public List<ILineDataSet> getDataSets() { return dataSets; }

    /** Null when there is no data set at that index. */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(ILineDataSet set) { dataSets.add(set); }

    public void addEntry(Entry e, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null) ((LineDataSet) set).addEntry(e);
    }

    /** Applies to the data sets there are now. */
    public void setValueTextColor(int color) {
        for (ILineDataSet set : dataSets) ((LineDataSet) set).setValueTextColor(color);
    }

    /** Nothing is cached: minima and maxima are computed when asked. */
    public void notifyDataChanged() {
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) count += ((LineDataSet) set).getEntryCount();
        return count;
    }

    public float getXMin() { return bound(null, true, false); }

    public float getXMax() { return bound(null, true, true); }

    public float getYMin(YAxis.AxisDependency axis) { return bound(axis, false, false); }

    public float getYMax(YAxis.AxisDependency axis) { return bound(axis, false, true); }

    /** Over the sets on that axis (all for null); with no entries, +infinity as minimum, -infinity as maximum. */
    private float bound(YAxis.AxisDependency axis, boolean x, boolean max) {
        float result = max ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY;
        for (ILineDataSet set : dataSets) {
            if (axis != null && set.getAxisDependency() != axis) continue;
            for (int i = 0; i < ((LineDataSet) set).getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = x ? e.getX() : e.getY();
                result = max ? Math.max(result, v) : Math.min(result, v);
            }
        }
        return result;
    }
}
