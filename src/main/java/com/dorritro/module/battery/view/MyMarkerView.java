/*
 * A chart marker popup that shows the highlighted entry. Candle entries show their high value; any
 * other entry must carry a VoltageEntity as its data, and the marker shows its labelled voltage
 * and its creation time formatted by TimeTool according to type. getOffset places the popup
 * centred above the point.
 */
package com.dorritro.module.battery.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.dorritro.lib.core.BaseApplication;
import com.dorritro.lib.core.db.entity.VoltageEntity;
import com.dorritro.lib.core.tools.TimeTool;
import com.dorritro.module.battery.R;

import java.util.Locale;

public class MyMarkerView extends MarkerView {
    /**
     * Passed to TimeTool.showDateMarkerType to pick the time format; the two-argument constructor
     * sets it to 0.
     */
    private int type = 1;
    private final TextView tvContent;
    private final TextView timeText;

    public MyMarkerView (Context context, int layoutResource,int type) {
        super(context, layoutResource);
        this.type = type;
        tvContent = findViewById(R.id.tvContent);
        timeText = findViewById(R.id.time_text);
    }

    public MyMarkerView (Context context, int layoutResource) {
        this(context,layoutResource,0);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast runs before the candle check, so every entry's data must be a VoltageEntity or
        // null, or a ClassCastException is thrown.
        VoltageEntity voltage = (VoltageEntity) e.getData();
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            // Shows the high value with no decimals; timeText is left showing whatever it showed
            // before.
            tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            String chargingVoltage = BaseApplication.instance.getString(R.string.charging_voltage)+":";
            // Locale.ENGLISH keeps a dot as the decimal separator, so a voltage of 3.7 shows as
            // "3.70V".
            chargingVoltage = chargingVoltage+String.format(Locale.ENGLISH,"%.2fV", voltage.getVol());
            tvContent.setText(chargingVoltage);
            timeText.setText(TimeTool.showDateMarkerType(voltage.getCreateTime(),type));
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width and up by the full height, so the marker's bottom centre
        // sits on the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
