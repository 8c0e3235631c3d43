// Stand-in for MPAndroidChart's ValueFormatter: turns chart values and axis values into text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Locale;

public abstract class ValueFormatter {
    /** Text for a value drawn on the chart. */
    public String getFormattedValue(float value) {
        return defaultFormat(value);
    }

    /** Text for a label on an axis. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** One decimal, or none for whole numbers. */
    public static String defaultFormat(float value) {
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
