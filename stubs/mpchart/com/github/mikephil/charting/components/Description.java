package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description (MPAndroidChart is not served here); the chart draws none. */
public class Description extends ComponentBase {
}
