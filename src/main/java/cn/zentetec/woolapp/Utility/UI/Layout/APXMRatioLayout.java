package cn.zentetec.woolapp.Utility.UI.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height follows its width at a fixed picture ratio (width / height), so that
 * pictures laid out in it keep their shape on every screen width. A ratio of 0 or less leaves the
 * height to the layout parameters.
 */
public class APXMRatioLayout extends FrameLayout {
    private float picRatio = 0;

    public APXMRatioLayout(Context context) {
        super(context);
    }

    public APXMRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APXMRatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPicRatio(float ratio) {
        this.picRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (picRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = Math.round(width / picRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
