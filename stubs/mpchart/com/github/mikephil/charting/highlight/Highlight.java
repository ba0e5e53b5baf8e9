package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight (MPAndroidChart is not served here): the touched value. */
public class Highlight {
    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
