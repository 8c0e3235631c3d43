/*
 * Draws a circular ring that fills clockwise from the top with a sweep gradient, driven by a
 * linear timed animation. startAnimation creates a new animator running from 0 to 100 over
 * animationDuration seconds. Each update stores the value in progress and requests a redraw, and
 * onDraw sweeps 360 * progress / maxValue degrees. pauseAnimation, resumeAnimation and
 * stopAnimation act on the animator last created. setAnimationMaxDuration only affects animators
 * started after it is called.
 */
package cn.zentetec.woolapp.Main.Video.Progress;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.DensityUtils;

public class VideoCircleProgressBar extends View {

    /**
     * 头尾渐变色,边框渐变效果
     */
    private SweepGradient gradient;
    private Paint paint;
    /**
     * 进度条宽度
     */
    private float strokeWidth;
    /**
     * 进度条半径
     */
    private float radius;
    /**
     * 动画是否暂停
     */
    private boolean paused;
    /**
     * 起始角度
     */
    private float startAngle;
    /**
     * 数值动画管理
     */
    private ValueAnimator animator;
    /**
     * 最大值
     */
    private int maxValue;
    /**
     * 当前进度
     */
    private float progress;
    /**
     * 整个动画的持续时长 秒
     */
    private int animationDuration;

    public VideoCircleProgressBar(Context context) {
        this(context, null);
    }

    public VideoCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke 2dp and radius 29dp, converted to pixels, so the ring keeps its size across
        // screen densities.
        strokeWidth = DensityUtils.dpToPx(context, 2f);
        radius = DensityUtils.dpToPx(context, 29f);
        startAngle = DirectionEnum.TOP.getDegree();
        this.progress = 0;
        maxValue = 100;
        animationDuration = 5;
        // At construction the view is not yet measured and getMeasuredWidth() is 0. The shader
        // built here is centred at the origin until onSizeChanged rebuilds it.
        initShader();
    }

    private void initShader() {
        try {
            paint = new Paint();

            int[] colors = new int[]{getResources().getColor(R.color.video_inside_color_3),
                    getResources().getColor(R.color.video_inside_color_2),
                    getResources().getColor(R.color.video_inside_color_1)};

            // The gradient's centre uses the measured width for both x and y, which matches the
            // arc only when the view is square.
            gradient = new SweepGradient(getMeasuredWidth() / 2, getMeasuredWidth() / 2, colors, null);
            Matrix matrix = new Matrix();
            //设置旋转角度
            matrix.setRotate(270f, getMeasuredWidth() / 2, getMeasuredWidth() / 2);
            gradient.setLocalMatrix(matrix);
            //设置进度画笔着色器
            paint.setShader(gradient);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    /**
     * Sets paused only when an animator exists, so resumeAnimation does nothing after a pause made
     * before startAnimation.
     */
    public void pauseAnimation() {
        try {
            if (animator != null) {
                animator.pause();
                paused = true;
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    public void resumeAnimation() {
        try {
            if (animator != null && paused) {
                animator.resume();
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    /**
     * Creates a fresh animator each call and resets paused, so a later pause or resume applies to
     * the newest run.
     */
    public void startAnimation() {
        try {
            animator = ObjectAnimator.ofFloat(0, 100);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // postInvalidate is used because it can be called from any thread. It
                    // schedules onDraw with the new progress.
                    progress = (float) animation.getAnimatedValue();
                    // 请求重新绘制
                    VideoCircleProgressBar.this.postInvalidate();
                }
            });
            // Converts seconds to milliseconds, for example the default 5 gives 5000 ms for the
            // full sweep.
            animator.setDuration(animationDuration * 1000);
            animator.setInterpolator(new LinearInterpolator());// 设置动画插入器 线性变化
            animator.start();

            paused = false;
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    /**
     * Cancels and then drops the animator, so pauseAnimation and resumeAnimation do nothing until
     * startAnimation runs again.
     */
    public void stopAnimation() {
        try {
            if (animator != null) {
                animator.cancel();

                animator = null;
                paused = false;
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the paint and gradient with the real measured width, which puts the gradient
        // centre at the view's centre.
        initShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // 获取视图的中心点坐标
            int center = getWidth() / 2;

            // 完善画笔工具的各个属性（风格、尺寸、抗锯齿）
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAntiAlias(true);

            // 矩形
            RectF oval = new RectF(center - radius, center - radius,
                    center + radius, center + radius);

            // Canvas angles run clockwise from 3 o'clock. With progress 25 and maxValue 100, the
            // sweep is 90 degrees, from 12 o'clock to 3 o'clock.
            canvas.drawArc(oval,
                    startAngle,
                    360 * (progress / maxValue), false, paint);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // Without an exact size, the view asks for the diameter plus one stroke width. The
            // stroke is centred on the circle, so half of it sticks out on each side. For example,
            // radius 58px and stroke 4px give 120px.
            int width = widthMode == MeasureSpec.EXACTLY ? widthSize : (int) (radius * 2 + strokeWidth);

            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpeSize = heightMode == MeasureSpec.EXACTLY ? heightSize : (int) (radius * 2 + strokeWidth);
            setMeasuredDimension(width, heightSpeSize);
        } catch (Exception e){
            LogUtil.logError(e.toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Zero or negative values are ignored and keep the previous duration.
     */
    public void setAnimationMaxDuration(int seconds) {
        if (seconds <= 0) return;
        this.animationDuration = seconds;
    }


    /**
     * Maps a numeric direction code to a canvas angle in degrees, measured clockwise from 3
     * o'clock.
     */
    enum DirectionEnum {
        LEFT(0, 180f),
        TOP(1, 270f),
        RIGHT(2, 0f),
        BOTTOM(3, 90f);

        /**
         * 方向
         */
        private final int direction;

        /**
         * 角度
         */
        private final float degree;

        /**
         * 构造函数
         */
        DirectionEnum(int direction, float degree) {
            this.direction = direction;
            this.degree = degree;
        }

        /**
         * 根据方向获取角度
         */
        public static float getDegree(int direction) {
            // An unmatched code reaches RIGHT, so this returns 0 degrees for it.
            DirectionEnum dir = getDirection(direction);
            if (dir == null) {
                return 0;
            }
            return dir.getDegree();
        }

        /**
         * 根据描述获取方向
         */
        public static DirectionEnum getDirection(int direction) {
            try {
                for (DirectionEnum d : DirectionEnum.values()) {
                    if (d.equalsDescription(direction)) {
                        return d;
                    }
                }
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            return RIGHT;
        }

        /**
         * 是否匹配该描述
         */
        public boolean equalsDescription(int direction) {
            return this.direction == direction;
        }

        public float getDegree() {
            return degree;
        }
    }
}
