// Stand-in for MPAndroidChart's PieChart: draws its one pie data set as slices (with gaps, hole and
// transparent circle), values and entry labels inside or outside the slices with value lines,
// selects a slice on a tap and turns with a drag when rotation is on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private int holeColor = 0xFFFFFFFF;
    private int transparentCircleColor = 0xFFFFFFFF;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    // Geometry of the last draw, used to find the slice under a touch.
    private float centerX, centerY, radius;
    private float lastTouchAngle;

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Values are drawn as their share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setHoleColor(int color) { holeColor = color; }

    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) { holeRadiusPercent = percent; }

    /** Transparent circle radius in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) { transparentCircleRadiusPercent = percent; }

    /** No centre text is ever set here, so there is none to draw either way. */
    public void setDrawCenterText(boolean enabled) { }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) { rotationAngle = ((angle % 360f) + 360f) % 360f; }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        if (set == null || sum <= 0f) return;
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE
                || (drawEntryLabels && set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE);
        centerX = area.centerX();
        centerY = area.centerY();
        float half = Math.min(area.width(), area.height()) / 2f;
        radius = outside ? half / (1f + 0.4f * set.getValueLinePart1Length()) * 0.8f : half;
        if (radius <= 0) return;

        List<PieEntry> entries = set.getEntries();
        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360f * phaseY;
            if (sweep > gap) {
                float shift = isHighlighted(i) ? dp(set.getSelectionShift()) : 0f;
                double mid = Math.toRadians(angle + sweep / 2);
                float dx = (float) Math.cos(mid) * shift, dy = (float) Math.sin(mid) * shift;
                RectF oval = new RectF(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2, sweep - gap, true, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, radius * holeRadiusPercent / 100f, paint);
        }
        drawTexts(canvas, set, sum);
    }

    private boolean isHighlighted(int index) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) if ((int) h.getX() == index) return true;
        return false;
    }

    private void drawTexts(Canvas canvas, PieDataSet set, float sum) {
        ValueFormatter formatter = set.getValueFormatter();
        textPaint.setTextSize(dp(set.getValueTextSize()));
        List<PieEntry> entries = set.getEntries();
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getValue() / sum * 360f * phaseY;
            double mid = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            float shown = usePercentValues ? e.getValue() / sum * 100f : e.getValue();
            String value = set.isDrawValuesEnabled()
                    ? (formatter != null ? formatter.getFormattedValue(shown) : ValueFormatter.defaultFormat(shown)) : null;
            String label = drawEntryLabels && e.getLabel() != null && !e.getLabel().isEmpty() ? e.getLabel() : null;
            boolean valueOut = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
            boolean labelOut = set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
            String outText = join(valueOut ? value : null, labelOut ? label : null);
            String inText = join(valueOut ? null : value, labelOut ? null : label);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            // Entry labels share the value text colour and size here, unlike the library, which
            // draws them with a paint of their own (white by default).
            textPaint.setColor(set.getValueTextColor(i));
            if (inText != null) {
                float inner = drawHole ? radius * holeRadiusPercent / 100f : 0f;
                float r = (inner + radius) / 2f;
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(inText, centerX + cos * r, centerY + sin * r, textPaint);
            }
            if (outText != null) {
                float r0 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float r1 = radius * (1f + 0.4f * set.getValueLinePart1Length());
                float x1 = centerX + cos * r1, y1 = centerY + sin * r1;
                float x2 = x1 + (cos >= 0 ? 1 : -1) * radius * 0.4f * set.getValueLinePart2Length();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1f));
                paint.setColor(set.getValueLineColor());
                canvas.drawLine(centerX + cos * r0, centerY + sin * r0, x1, y1, paint);
                canvas.drawLine(x1, y1, x2, y1, paint);
                paint.setStyle(Paint.Style.FILL);
                textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(outText, x2 + (cos >= 0 ? dp(2f) : -dp(2f)), y1 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }

    /**
     * Both texts go on one line here, label first. The library's pie renderer puts the value and
     * the entry label on separate lines when both sit on the same side.
     */
    private static String join(String a, String b) {
        if (a == null) return b;
        if (b == null) return a;
        return b + " " + a;
    }

    private float touchAngle(float x, float y) {
        return (float) ((Math.toDegrees(Math.atan2(y - centerY, x - centerX)) + 360.0) % 360.0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pie turns only while the finger moves. The library by default also lets it keep
        // spinning after a fling and slow down, which this stub never does.
        if (rotationEnabled && mData != null && radius > 0) {
            float a = touchAngle(event.getX(), event.getY());
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                setRotationAngle(rotationAngle + a - lastTouchAngle);
                invalidate();
            }
            lastTouchAngle = a;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        double distance = Math.hypot(x - centerX, y - centerY);
        if (set == null || sum <= 0f || radius <= 0 || distance > radius) return null;
        if (drawHole && distance < radius * holeRadiusPercent / 100f) return null;
        float a = ((touchAngle(x, y) - rotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        List<PieEntry> entries = set.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            start += entries.get(i).getValue() / sum * 360f;
            if (a < start) return set.isHighlightEnabled() ? new Highlight(i, 0) : null;
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        return mData.getDataSet().getEntryForIndex((int) h.getX());
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData == null ? null : mData.getDataSet();
        if (set == null) return;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label == null || label.isEmpty()) continue;
            labels.add(label);
            colors.add(set.getColor(i));
        }
    }
}
