package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Legend (MPAndroidChart is not served here); the chart draws none. */
public class Legend extends ComponentBase {
    public enum LegendForm { CIRCLE }

    private LegendForm form = LegendForm.CIRCLE;

    public LegendForm getForm() { return form; }

    public void setForm(LegendForm form) { this.form = form; }
}
