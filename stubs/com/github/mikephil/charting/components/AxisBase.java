// Stand-in for MPAndroidChart's AxisBase: range, lines, labels and label formatter of a chart axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean granularityEnabled = false;
    private Float axisMinimum;
    private Float axisMaximum;
    private ValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    /** Labels step by whole units at least, so no two labels show the same rounded value. */
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    public boolean isGranularityEnabled() { return granularityEnabled; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public void setAxisMaximum(float max) { axisMaximum = max; }

    /** The fixed minimum if one was set, else the given data minimum. */
    public float getAxisMinimum(float dataMin) { return axisMinimum != null ? axisMinimum : dataMin; }

    /** The fixed maximum if one was set, else the given data maximum. */
    public float getAxisMaximum(float dataMax) { return axisMaximum != null ? axisMaximum : dataMax; }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }

    /** Label for a value on this axis, through the formatter if one is set. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getAxisLabel(value, this);
        return ValueFormatter.defaultFormat(value);
    }
}
