/*
 * Fills a fixed circle with a wave whose height follows a progress value. A looping animator moves
 * offsetX from 0 to waveWidth once per second and triggers a redraw each time. Each onDraw
 * rebuilds a path of quadratic crests at height waveY, closes it along the bottom of the view,
 * clips to the circle and fills it. setProgress only changes waveY, and the running animation
 * makes the change visible.
 */
package cn.zentetec.woolapp.Main.Video.Progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.zentetec.woolapp.ui.DensityUtils;

public class VideoWaveView extends View {

    private Path clipPath;
    private Path wavePath;
    private Paint wavePaint;
    private Paint borderPaint;

    // 圆形直径
    private int diameter;
    // 单个波形宽度
    private int waveWidth;
    // 波Y坐标
    private int waveY;
    // 横向动画属性
    private int offsetX;

    private double mProgress;

    private ValueAnimator waveAnimator;

    public VideoWaveView(Context context) {
        super(context);
        init();
    }

    public VideoWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 初始化画笔
    private void init() {
        wavePath = new Path();

        wavePaint = new Paint();

        wavePaint.setColor(Color.parseColor("#ff8b6b"));
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#FFFF00"));


        int buttonRadius = DensityUtils.dpToPx(getContext(), 27f);
        int xPadding = DensityUtils.dpToPx(getContext(), 33f);

        clipPath = new Path();
        // The clip circle is centred at (33dp, 33dp) with a 27dp radius, so the wave is only
        // visible inside that circle near the top-left of the view.
        clipPath.addCircle(xPadding, xPadding, buttonRadius, Path.Direction.CCW);

        // 圆形直径
        diameter = buttonRadius * 2;
        // 单个波形宽度
        waveWidth = 300;
        // 波Y坐标
        waveY = diameter;

        // 横向动画
        startWaveAnimation();
    }

    // 横向波浪动画
    public void startWaveAnimation() {
        // Cancels any previous animator so that two listeners never drive offsetX at the same
        // time.
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        // Sweeping exactly one wavelength and then repeating makes the shift seamless, because the
        // path at offset waveWidth looks the same as at 0.
        ValueAnimator animator = ValueAnimator.ofInt(0, waveWidth);
        waveAnimator = animator;
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetX = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels the animator and a cancelled animator reports not started,
        // so it is restarted here when the view is reattached.
        if (waveAnimator != null && !waveAnimator.isStarted()) {
            waveAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    // 设置波Y坐标
    // Y坐标与百分比有关：progress 0 --> 1
    // 波浪上升过程就是 diameter --> 0
    // 波浪下降过程就是 0 --> diameter
    public void setProgress(double progress) {
        // For example, with a 54px radius (diameter 108) and progress 0.25, the wave surface is at
        // (1 - 0.25) * 108 = 81, near the bottom.
        if(mProgress == progress) {
            return;
        }
        mProgress = progress;
        waveY = (int) ((1.0f - progress) * diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        wavePath.reset();
        int halfWaveWidth = waveWidth / 2;
        // Starts one wavelength to the left of the view, shifted right by offsetX, so the left
        // edge is always covered while the wave moves.
        wavePath.moveTo(-waveWidth + offsetX, waveY);

        // Each step adds one full wavelength: a crest 20px up followed by a trough 20px down.
        // Looping to getWidth() + waveWidth keeps the right edge covered for every offsetX.
        for (int i = -waveWidth; i <= getWidth() + waveWidth; i += waveWidth) {
            wavePath.rQuadTo(halfWaveWidth / 2, -20, halfWaveWidth, 0);//上半段波浪
            wavePath.rQuadTo(halfWaveWidth / 2, 20, halfWaveWidth, 0);//下半段波浪
        }

        // Closing the path along the bottom edge makes the fill cover everything below the wave
        // line.
        wavePath.lineTo(getWidth(), getHeight());
        wavePath.lineTo(0, getHeight());
        wavePath.close();

        // 裁剪为圆形区域
        canvas.clipPath(clipPath);

        canvas.drawPath(wavePath, wavePaint);
    }
}
