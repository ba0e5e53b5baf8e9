package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart's ILineDataSet (MPAndroidChart is not served here). */
public interface ILineDataSet {
    Entry getEntryForIndex(int index);

    YAxis.AxisDependency getAxisDependency();
}
