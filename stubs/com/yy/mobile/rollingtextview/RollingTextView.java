// Stand-in for RollingText's RollingTextView: a view that draws its text and, when the text changes,
// rolls each character column from the old character to the new one over the animation duration,
// through the characters that the char strategy picks from the added char orders.
package com.yy.mobile.rollingtextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.mobile.rollingtextview.strategy.CharOrderStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RollingTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<CharSequence> charOrders = new ArrayList<>();
    private CharOrderStrategy charStrategy;
    private long animationDuration = 750L;
    private CharSequence text = "";
    private final List<List<Character>> columns = new ArrayList<>();
    private float progress = 1f;
    private ValueAnimator animator;

    public RollingTextView(Context context) { this(context, null); }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:textSize and android:textColor, in ascending attribute id order.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        paint.setTextSize(a.getDimension(0, 14f * getResources().getDisplayMetrics().scaledDensity));
        paint.setColor(a.getColor(1, 0xFF000000));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAnimationDuration(long millis) { animationDuration = millis; }

    public void setCharStrategy(CharOrderStrategy strategy) { charStrategy = strategy; }

    /** Adds characters in the order they roll through, e.g. "0123456789". */
    public void addCharOrder(CharSequence order) { charOrders.add(order); }

    /** Shows the text, rolling to it from the text shown before. */
    public void setText(CharSequence newText) {
        if (newText == null) newText = "";
        if (newText.toString().contentEquals(text)) return;
        String from = text.toString(), to = newText.toString();
        int len = Math.max(from.length(), to.length());
        columns.clear();
        for (int i = 0; i < len; i++) {
            // Right-aligned: the last characters of both texts share a column.
            int fi = i - (len - from.length()), ti = i - (len - to.length());
            char f = fi >= 0 ? from.charAt(fi) : ' ';
            char t = ti >= 0 ? to.charAt(ti) : ' ';
            columns.add(charStrategy == null ? Collections.singletonList(t) : charStrategy.charPath(f, t, charOrders));
        }
        text = newText;
        if (animator != null) animator.cancel();
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(v -> {
            progress = (float) v.getAnimatedValue();
            invalidate();
        });
        animator.start();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0f;
        for (int i = 0; i < columns.size(); i++) w += columnWidth(i);
        int width = (int) Math.ceil(w) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(paint.getFontSpacing()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float columnWidth(int i) {
        float w = 0f;
        for (char c : columns.get(i)) w = Math.max(w, paint.measureText(String.valueOf(c)));
        return w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = paint.getFontSpacing();
        float total = 0f;
        for (int i = 0; i < columns.size(); i++) total += columnWidth(i);
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (paint.ascent() + paint.descent()) / 2f;
        canvas.save();
        canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        for (int i = 0; i < columns.size(); i++) {
            List<Character> path = columns.get(i);
            float w = columnWidth(i);
            float pos = progress * (path.size() - 1);
            int index = (int) Math.floor(pos);
            float shift = (pos - index) * lineHeight;
            float cx = x + w / 2f;
            // Rolling down: the current character moves down and out as the next comes in from above.
            canvas.drawText(String.valueOf(path.get(index)), cx, baseline + shift, paint);
            if (index + 1 < path.size()) {
                canvas.drawText(String.valueOf(path.get(index + 1)), cx, baseline + shift - lineHeight, paint);
            }
            x += w;
        }
        canvas.restore();
    }
}
