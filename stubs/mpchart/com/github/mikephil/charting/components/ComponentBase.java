/*
 * Holds only the enabled flag and text color, while MPAndroidChart's ComponentBase also keeps
 * offsets, text size and typeface.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Stand-in for MPAndroidChart's ComponentBase (MPAndroidChart is not served here). */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }
}
