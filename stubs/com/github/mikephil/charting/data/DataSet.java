// Stand-in for MPAndroidChart's DataSet/BaseDataSet: a labelled list of entries with its colours and
// value-drawing settings, the part shared by line and pie data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private final List<Integer> valueColors = new ArrayList<>();
    private boolean drawValues = true;
    private boolean highlightEnabled = true;
    private float valueTextSize = 9f;
    private ValueFormatter valueFormatter;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(0xFF5C9DED);
        valueColors.add(0xFF000000);
    }

    public List<T> getEntries() { return entries; }

    public int getEntryCount() { return entries.size(); }

    public T getEntryForIndex(int i) { return entries.get(i); }

    public String getLabel() { return label; }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    /**
     * The given list is copied, so later changes to it don't reach the set. The library's
     * setColors keeps the caller's list itself.
     */
    public void setColors(List<Integer> list) {
        colors.clear();
        colors.addAll(list);
    }

    /** Colour of entry i; the list repeats when there are more entries than colours. */
    public int getColor(int i) { return colors.get(i % colors.size()); }

    public void setValueTextColor(int color) {
        valueColors.clear();
        valueColors.add(color);
    }

    /**
     * The given list is copied here, whereas the library stores the caller's list as it is.
     */
    public void setValueTextColors(List<Integer> list) {
        valueColors.clear();
        valueColors.addAll(list);
    }

    public int getValueTextColor(int i) { return valueColors.get(i % valueColors.size()); }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    public boolean isHighlightEnabled() { return highlightEnabled; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public float getValueTextSize() { return valueTextSize; }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    /** Every set is drawn against the left axis here. */
    public void setAxisDependency(YAxis.AxisDependency dependency) { }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : entries) min = Math.min(min, e.getY());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) max = Math.max(max, e.getY());
        return max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : entries) min = Math.min(min, e.getX());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) max = Math.max(max, e.getX());
        return max;
    }
}
