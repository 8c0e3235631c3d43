// Stand-in for MPAndroidChart's LineDataSet: the entries of one line and how the line is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stores line width and circle radius as the dp values given, unlike MPAndroidChart, which
 * converts them to pixels when set.
 */
public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircles = true;
    private boolean drawHighlightIndicators = true;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) { lineWidth = Math.max(0.2f, Math.min(10f, width)); }

    public float getLineWidth() { return lineWidth; }

    public void setCircleRadius(float radius) { if (radius >= 1f) circleRadius = radius; }

    public float getCircleRadius() { return circleRadius; }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setDrawHighlightIndicators(boolean enabled) { drawHighlightIndicators = enabled; }

    public boolean isDrawHighlightIndicatorsEnabled() { return drawHighlightIndicators; }

    public void setMode(Mode mode) { this.mode = mode; }

    public Mode getMode() { return mode; }
}
