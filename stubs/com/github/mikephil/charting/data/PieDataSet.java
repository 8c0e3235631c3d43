// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie and how slices and their values are drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float sliceSpace = 0f;
    private float selectionShift = 18f;
    private int valueLineColor = 0xFF000000;
    private float valueLinePart1OffsetPercentage = 75f;
    private float valueLinePart1Length = 0.3f;
    private float valueLinePart2Length = 0.4f;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Gap between slices in dp. */
    public void setSliceSpace(float space) { sliceSpace = Math.max(0f, Math.min(20f, space)); }

    public float getSliceSpace() { return sliceSpace; }

    /** How far a highlighted slice moves out, in dp. */
    public void setSelectionShift(float shift) { selectionShift = shift; }

    public float getSelectionShift() { return selectionShift; }

    public void setValueLineColor(int color) { valueLineColor = color; }

    public int getValueLineColor() { return valueLineColor; }

    /** Where the value line starts, in percent of the radius. */
    public void setValueLinePart1OffsetPercentage(float percent) { valueLinePart1OffsetPercentage = percent; }

    public float getValueLinePart1OffsetPercentage() { return valueLinePart1OffsetPercentage; }

    /** Length of the outward part of the value line, as a share of the radius. */
    public void setValueLinePart1Length(float length) { valueLinePart1Length = length; }

    public float getValueLinePart1Length() { return valueLinePart1Length; }

    /** Length of the horizontal part of the value line, as a share of the radius. */
    public void setValueLinePart2Length(float length) { valueLinePart2Length = length; }

    public float getValueLinePart2Length() { return valueLinePart2Length; }

    /** Where entry labels go. */
    public void setXValuePosition(ValuePosition position) { xValuePosition = position; }

    public ValuePosition getXValuePosition() { return xValuePosition; }

    /** Where values go. */
    public void setYValuePosition(ValuePosition position) { yValuePosition = position; }

    public ValuePosition getYValuePosition() { return yValuePosition; }
}
