/*
 * A round countdown view. A ValueAnimator runs linearly from 0 to 100 over durationSeconds
 * seconds. Each update turns the value into sweepAngle, from 0 to 360, and redraws. onDraw paints
 * a filled disc, an outline ring, the shrinking progress arc and the remaining seconds. When the
 * animation ends, the finish listener is called only if the sweep reached 360. A cancel therefore
 * does not count as finished. onLayout must run before onDraw, because it builds the drawing
 * rectangle.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.ui.DensityUtils;

public class CMCountBar extends View {

    private RectF rectF;
    private int backgroundColor;
    private int outlineColor;
    private int progressColor;
    private float strokeWidth;
    /**
     * Elapsed part of the circle in degrees. It is truncated to whole degrees on each update.
     */
    private float sweepAngle;
    private int textSize;
    private int viewWidth;
    private int viewHeight;
    private int textColor;
    /**
     * Countdown length in seconds, read by both startCount and onDraw. It defaults to 10.
     */
    private int durationSeconds;
    private Paint paint;
    private CountFinishListener finishListener;
    ValueAnimator animator;

    public CMCountBar(Context context) {
        this(context, null);
    }

    public CMCountBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMCountBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by their position in the CMCountBar styleable: 0 background, 1 text
        // colour, 2 text size, 3 progress colour, 4 outline colour, 5 stroke width and 6 duration.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CMCountBar);
        this.backgroundColor = ta.getColor(0, context.getResources().getColor(R.color.colorCountBarBackground));
        this.outlineColor = ta.getColor(4, context.getResources().getColor(R.color.colorCountBarCircleBlow));
        this.progressColor = ta.getColor(3, context.getResources().getColor(R.color.colorCountBarCircle));
        // The stroke width is read as a plain float, and its default is 2dp already converted to
        // pixels.
        this.strokeWidth = ta.getFloat(5, DensityUtils.dpToPx(getContext(), 2.0F));
        this.textSize = ta.getDimensionPixelSize(2, DensityUtils.dpToPx(getContext(), 14.0F));
        this.textColor = ta.getColor(1, context.getResources().getColor(R.color.colorCountBarCircle));
        this.durationSeconds = ta.getInteger(6, 10);
        ta.recycle();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
        // Turns drawing back on for this View, so onDraw is called.
        setWillNotDraw(false);
    }

    private ValueAnimator createAnimator(long duration) {
        // Runs from 0 to 100 once, with no repeat, so the update listener only has to scale the
        // value to degrees.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }
    /**
     * Clears the listener before cancelling. The end callback that cancel triggers then finds no
     * listener.
     */
    public void release()
    {
        finishListener = null;
        if (animator != null) {
            stopAnimator();
            animator = null;
        }
    }
    public void startCount() {
        // Seconds are turned into milliseconds here, so setTimeInterval has to come before this
        // call.
        int duration = this.durationSeconds*1000;
        animator = createAnimator(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String obj = String.valueOf(animation.getAnimatedValue());
                float temp = Float.parseFloat(obj);
                // For example, a value of 50 gives (50 / 100) * 360 = 180 degrees.
                sweepAngle = (int) ((temp / 100) * 360);
                invalidate();
            }
        });
        animator.start();
        // The end listener is attached after start. Ending happens later on the same thread, so it
        // is still notified.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (finishListener != null)
                {
                    // cancel also fires onAnimationEnd. Only a run that reached a full 360 degrees
                    // counts as finished.
                    if (sweepAngle >= 360)
                    {
                        finishListener.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Needs an animator, so call it only after startCount and before release.
     */
    public void stopAnimator() {
        animator.cancel();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // New Paint objects are created on every frame for the disc, the ring and the text.
        Paint circleWhitePaint = new Paint();
        circleWhitePaint.setColor(backgroundColor);
        circleWhitePaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(rectF, 0, 360f, false, circleWhitePaint);

        Paint circleBlowPaint = new Paint();
        circleBlowPaint.setColor(outlineColor);
        circleBlowPaint.setStyle(Paint.Style.STROKE);
        circleBlowPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(rectF, 0, 360f, false, circleBlowPaint);

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Starts at 12 o'clock with a negative sweep, so the arc goes counter-clockwise over the
        // part still left. At 90 degrees elapsed it draws -270, and at 360 it draws nothing.
        canvas.drawArc(rectF, -90, sweepAngle - 360, false, paint);

        final Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int max = this.durationSeconds;
        // With 10 seconds and a sweep of 180, the count is 10 - 5 = 5, shown as "5s". A sweep of 0
        // shows "10s".
        int count = max-(int)((sweepAngle/360)*max);
        final String text = count + "s";
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(textColor);
        // The baseline centres the text vertically: the middle of the rectangle minus half the sum
        // of the font's top and bottom. It is then raised by 1dp.
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        //文本基线的y坐标
        int baseline = (int) ((rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2) - DensityUtils.dpToPx(getContext(),1.0F);
        //text为要绘制的文字
        canvas.drawText(text, rectF.centerX(), baseline, textPaint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = getMeasuredWidth();
        this.viewWidth = width;
        final int height = getMeasuredHeight();
        this.viewHeight = height;
        // The rectangle is inset by half the stroke width on each side, so the stroked circle
        // stays inside the view's bounds.
        rectF = new RectF(0 + strokeWidth / 2, 0 + strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
    }

    public interface CountFinishListener{
        void onFinish();
    }
    /**
     * Replaces any earlier listener. release sets it to null.
     */
    public void setOnCountListener(CountFinishListener listener)
    {
        this.finishListener = listener;
    }

    /**
     * Redraws the label with the new total at once. The length of an animation already running
     * stays the same.
     */
    public void setTimeInterval(int interval)
    {
        this.durationSeconds = interval;
        invalidate();
    }
}
