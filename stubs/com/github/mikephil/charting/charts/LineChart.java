// Stand-in for MPAndroidChart's LineChart: draws its line data sets against an x axis and a left y axis
// (grid, labels through the axes' formatters, straight or horizontal-bezier lines, circles, values),
// and selects the nearest entry on a tap or drag.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private static final int Y_LABELS = 6;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean drawGridBackground = false;
    private boolean drawBorders = false;
    private boolean highlightPerDragEnabled = true;
    // Value-to-pixel mapping of the last draw, used to find the entry under a touch.
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    /** Off: a drag does not move the selection. */
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    /** This chart does not zoom, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) { }

    /** This chart does not zoom, so there is nothing to switch. */
    public void setPinchZoom(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }

    private float px(float x) { return content.left + (x - xMin) / (xMax - xMin) * content.width(); }

    private float py(float y) { return content.bottom - (y * phaseY - yMin) / (yMax - yMin) * content.height(); }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        xMin = mData.getXMin();
        xMax = mData.getXMax();
        if (xMax <= xMin) xMax = xMin + 1f;
        // Every data set is placed against the left axis's range. MPAndroidChart places a set that
        // depends on the right axis against that axis's own range.
        yMin = axisLeft.getAxisMinimum(mData.getYMin());
        yMax = axisLeft.getAxisMaximum(mData.getYMax());
        if (yMax <= yMin) yMax = yMin + 1f;

        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        float yLabelWidth = 0f;
        for (int i = 0; i < Y_LABELS; i++) {
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(axisLeft.getFormattedLabel(yValueAt(i))));
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = xAxis.isEnabled() ? textPaint.getFontSpacing() + dp(4f) : 0f;
        content.set(area);
        if (axisLeft.isEnabled()) content.left += yLabelWidth + dp(6f);
        if (axisRight.isEnabled()) content.right -= yLabelWidth + dp(6f);
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) content.bottom -= xLabelHeight;
        else content.top += xLabelHeight;
        content.top += dp(4f);
        if (content.width() <= 0 || content.height() <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(0xFF000000);
            canvas.drawRect(content, paint);
        }

        canvas.save();
        canvas.clipRect(content);
        List<LineDataSet> sets = mData.getDataSets();
        for (LineDataSet set : sets) drawDataSet(canvas, set);
        if (mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                if (h.getDataSetIndex() >= sets.size()) continue;
                LineDataSet set = sets.get(h.getDataSetIndex());
                if (!set.isDrawHighlightIndicatorsEnabled()) continue;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1f));
                paint.setColor(0xFFBB7755);
                // Only a vertical line is drawn, and always in this fixed colour. MPAndroidChart
                // also draws a horizontal line by default, in the data set's highlight colour.
                canvas.drawLine(px(h.getX()), content.top, px(h.getX()), content.bottom, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Labels split the range into five equal steps, so a range of 0 to 7 gives 0, 1.4, 2.8, 4.2,
     * 5.6 and 7. MPAndroidChart rounds the step to a round number.
     */
    private float yValueAt(int i) { return yMin + (yMax - yMin) * i / (Y_LABELS - 1); }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = left ? content.left - dp(4f) : content.right + dp(4f);
        for (int i = 0; i < Y_LABELS; i++) {
            float value = yValueAt(i);
            float y = content.bottom - content.height() * i / (Y_LABELS - 1);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFDDDDDD);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            canvas.drawText(axis.getFormattedLabel(value), textX, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        if (axis.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            paint.setColor(0xFF888888);
            float y = content.bottom - (0 - yMin) / (yMax - yMin) * content.height();
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(0xFF888888);
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? content.bottom : content.top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(0xFF888888);
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        float labelWidth = Math.max(textPaint.measureText(xAxis.getFormattedLabel(xMin)), textPaint.measureText(xAxis.getFormattedLabel(xMax)));
        int count = Math.max(1, (int) (content.width() / (labelWidth + dp(8f))));
        float step = (xMax - xMin) / count;
        if (xAxis.isGranularityEnabled()) step = Math.max(1f, (float) Math.ceil(step));
        float textY = bottom ? axisY + dp(2f) - textPaint.ascent() : axisY - dp(2f) - textPaint.descent();
        for (float x = xMin; x <= xMax + step / 1000f; x += step) {
            float pos = px(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFDDDDDD);
                canvas.drawLine(pos, content.top, pos, content.bottom, paint);
            }
            String label = xAxis.getFormattedLabel(x);
            float half = textPaint.measureText(label) / 2;
            if (xAxis.isAvoidFirstLastClippingEnabled()) pos = Math.max(content.left + half, Math.min(content.right - half, pos));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, pos, textY, textPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        int n = (int) Math.ceil(set.getEntryCount() * phaseX);
        if (n == 0) return;
        Path path = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(e.getY());
            if (i == 0) path.moveTo(x, y);
            else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mid = prevX + (x - prevX) / 2;
                path.cubicTo(mid, prevY, mid, y, x, y);
            } else path.lineTo(x, y);
            prevX = x;
            prevY = y;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor(0));
        canvas.drawPath(path, paint);
        ValueFormatter formatter = set.getValueFormatter();
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(e.getY());
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getColor(i));
                // Circles are solid here, whereas MPAndroidChart draws them with a white hole by
                // default.
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getValueTextColor(i));
                String text = formatter != null ? formatter.getFormattedValue(e.getY()) : ValueFormatter.defaultFormat(e.getY());
                canvas.drawText(text, x, y - dp(set.getCircleRadius() + 3f), textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragEnabled && highlightPerDragEnabled && mData != null) {
            select(getHighlightByTouchPoint(event.getX(), event.getY()));
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (content.isEmpty() || !content.contains(x, y)) return null;
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<LineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            if (!set.isHighlightEnabled()) continue;
            for (Entry e : set.getEntries()) {
                float distance = Math.abs(px(e.getX()) - x) * 1000f + Math.abs(py(e.getY()) - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), s);
                }
            }
        }
        return best;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        for (Entry e : mData.getDataSets().get(h.getDataSetIndex()).getEntries()) {
            if (e.getX() == h.getX()) return e;
        }
        return null;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        if (mData == null) return;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }
}
