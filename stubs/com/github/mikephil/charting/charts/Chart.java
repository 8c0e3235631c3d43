// Stand-in for MPAndroidChart's Chart: the base chart view that holds the data, legend, description,
// offsets, animation phases and the tap-to-select logic, and draws the no-data text when there is nothing to draw.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private final float[] extraOffsets = new float[4];
    private OnChartValueSelectedListener selectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() { return mData; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    /** How quickly a fling slows down; these charts neither scroll nor spin on after a fling, so nothing does. */
    public void setDragDecelerationFrictionCoef(float coef) { }

    /** Extra room around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    /** Selects these entries, or none when null or empty; does not notify the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /** Draws the data in from left to right over the given time. */
    public void animateX(int durationMillis) {
        startPhase(durationMillis, null, true);
    }

    /** Grows the data in along y over the given time, with the given easing. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        startPhase(durationMillis, easing, false);
    }

    private void startPhase(int durationMillis, Easing.EasingFunction easing, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        if (easing != null) animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            if (x) phaseX = (float) a.getAnimatedValue();
            else phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        if (x) phaseX = 0f;
        else phaseY = 0f;
        animator.start();
    }

    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The no-data text is always grey here, while MPAndroidChart's default colour for it is
        // orange.
        if (mData == null || mData.getEntryCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setTextSize(dp(12f));
                textPaint.setColor(0xFF888888);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        RectF area = new RectF(getPaddingLeft() + dp(extraOffsets[0]), getPaddingTop() + dp(extraOffsets[1]),
                getWidth() - getPaddingRight() - dp(extraOffsets[2]), getHeight() - getPaddingBottom() - dp(extraOffsets[3]));
        // Only the legend and the data are drawn. The description is kept but never drawn, whereas
        // MPAndroidChart draws an enabled description at the bottom right.
        drawLegend(canvas, area);
        drawChart(canvas, area);
    }

    /** Draws the legend, if on, at its corner of the area; unless drawn inside, the area shrinks by the legend's room. */
    private void drawLegend(Canvas canvas, RectF area) {
        if (!legend.isEnabled()) return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) return;
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float lineHeight = textPaint.getFontSpacing();
        float formSize = dp(8f);
        float gap = dp(6f);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float width = 0f;
        float rowWidth = 0f;
        for (String label : labels) {
            float w = formSize + gap / 2 + textPaint.measureText(label) + gap;
            if (vertical) width = Math.max(width, w);
            else rowWidth += w;
        }
        if (!vertical) width = rowWidth;
        float height = vertical ? lineHeight * labels.size() : lineHeight;
        boolean right = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT;
        boolean top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float x = right ? area.right - width : area.left;
        float y = top ? area.top : area.bottom - height;
        for (int i = 0; i < labels.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            float mid = y + lineHeight / 2;
            // Any form other than LINE is drawn as a square here. MPAndroidChart draws a circle
            // for CIRCLE and no shape for NONE.
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStrokeWidth(dp(2f));
                canvas.drawLine(x, mid, x + formSize, mid, paint);
            } else {
                canvas.drawRect(x, mid - formSize / 2, x + formSize, mid + formSize / 2, paint);
            }
            canvas.drawText(labels.get(i), x + formSize + gap / 2, mid - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            if (vertical) y += lineHeight;
            else x += formSize + gap / 2 + textPaint.measureText(labels.get(i)) + gap;
        }
        if (legend.isDrawInsideEnabled()) return;
        if (vertical) {
            if (right) area.right -= width;
            else area.left += width;
        } else {
            if (top) area.top += height;
            else area.bottom -= height;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) return false;
        // Any ACTION_UP selects here, even one that ends a drag, and tapping the selected entry
        // again keeps it selected. MPAndroidChart selects only on a single tap and clears the
        // selection when the same entry is tapped a second time.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && highlightPerTapEnabled) {
            select(getHighlightByTouchPoint(event.getX(), event.getY()));
            performClick();
        }
        return true;
    }

    /** Selects the given entry (or nothing) and tells the listener. */
    protected void select(Highlight h) {
        mIndicesToHighlight = h == null ? null : new Highlight[]{h};
        invalidate();
        if (selectionListener == null) return;
        if (h == null) selectionListener.onNothingSelected();
        else selectionListener.onValueSelected(getEntryForHighlight(h), h);
    }

    /** Draws the data into the given area. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    /** Legend rows: their labels and colours. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** The entry at a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract Entry getEntryForHighlight(Highlight h);
}
