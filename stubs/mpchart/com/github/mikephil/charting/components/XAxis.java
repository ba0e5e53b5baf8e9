package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's XAxis (MPAndroidChart is not served here), drawn at the bottom. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean avoidFirstLastClipping;

    public XAxisPosition getPosition() { return position; }

    public void setPosition(XAxisPosition position) { this.position = position; }

    public void setAvoidFirstLastClipping(boolean enabled) { avoidFirstLastClipping = enabled; }

    public boolean isAvoidFirstLastClippingEnabled() { return avoidFirstLastClipping; }
}
