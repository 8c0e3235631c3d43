// Stand-in for MPAndroidChart's YAxis: a vertical axis of a line chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }

    private boolean drawZeroLine = false;

    /** Draws a line at y = 0 across the chart. */
    public void setDrawZeroLine(boolean enabled) { drawZeroLine = enabled; }

    public boolean isDrawZeroLineEnabled() { return drawZeroLine; }
}
