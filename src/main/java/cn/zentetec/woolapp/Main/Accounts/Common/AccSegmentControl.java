/*
 * A two-button switch between expense (index 0) and income (index 1), with a line that slides
 * between the two ends of the control. selectedIndex starts at 0, and initViews makes the expense
 * button bold to match. Clicks and calls from code both go through selectSegment, which records
 * the index, notifies the listener, restyles both buttons and animates the line.
 */
package cn.zentetec.woolapp.Main.Accounts.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;

public class AccSegmentControl extends LinearLayout {

    /**
     * 当前选中的状态
     */
    int selectedIndex = 0;

    /**
     * 支出按钮
     */
    Button expendButton;

    /**
     * 收入按钮
     */
    Button incomeButton;

    /**
     * 横线
     */
    ImageView indicatorLine;

    /**
     * 监听事件
     */
    private OnSegmentChangeListener listener;

    /**
     * 收支状态按钮
     * <li/><p>支出 index = 0</p>
     * <li/><p>收入 index = 1</p>
     */
    public interface OnSegmentChangeListener {
        void onSegmentSelected(int index);
    }

    public AccSegmentControl(Context context) {
        this(context, null);
    }

    public AccSegmentControl(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public AccSegmentControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // xml
        inflate(context, R.layout.view_acc_segment_control, this);

        initViews();
    }


    /**
     * 获取控件并设置点击监听
     */
    private void initViews() {
        // 获取所有控件
        expendButton = findViewById(R.id.vv_ac_seg_expend);
        incomeButton = findViewById(R.id.vv_ac_seg_income);
        indicatorLine = findViewById(R.id.vv_ac_seg_line);


        // 设置监听
        expendButton.setOnClickListener(view -> selectSegment(0));
        incomeButton.setOnClickListener(view -> selectSegment(1));

        incomeButton.setTypeface(Typeface.DEFAULT);
        expendButton.setTypeface(Typeface.DEFAULT_BOLD);
    }


    /**
     * 点击切换收支状态
     *
     * @param index 支出 index = 0; 收入 index = 1;
     */
    public void selectSegment(int index) {
        // Selecting the current index is ignored and the listener is not called, so
        // selectSegment(0) on a new control does nothing.
        if (index == this.selectedIndex) {
            return;
        }
        this.selectedIndex = index;
        if (listener != null) {
            // The listener is told about the change before the buttons are restyled and the line
            // moves.
            this.listener.onSegmentSelected(index);
        }
        int fromx = 0;
        // The distance comes from the declared layout widths. A 200-wide control with a 50-wide
        // line moves the line from 0 to 150 for income, and the swap below moves it from 150 back
        // to 0 for expense.
        int layoutWidth = this.getLayoutParams().width;
        int lineWidth = indicatorLine.getLayoutParams().width;
        int tox = layoutWidth - lineWidth;
        if (1 == index) {
            expendButton.setTextColor(getResources().getColor(R.color.colorAccountCategoryTitle1));
            incomeButton.setTextColor(getResources().getColor(R.color.colorWhite));

            incomeButton.setTypeface(Typeface.DEFAULT_BOLD);
            expendButton.setTypeface(Typeface.DEFAULT);
        } else {
            expendButton.setTextColor(getResources().getColor(R.color.colorWhite));
            incomeButton.setTextColor(getResources().getColor(R.color.colorAccountCategoryTitle1));

            incomeButton.setTypeface(Typeface.DEFAULT);
            expendButton.setTypeface(Typeface.DEFAULT_BOLD);

            int temp = fromx;
            fromx = tox;
            tox = temp;
        }
        // 添加动画
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromx, Animation.ABSOLUTE, tox, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        translateAnimation.setDuration(250);
        // A TranslateAnimation moves only the drawing, so fill-after keeps the line drawn at the
        // end position instead of snapping back.
        translateAnimation.setFillAfter(true);
        indicatorLine.startAnimation(translateAnimation);
    }


    /**
     * 设置点击监听器
     *
     * @param listener 点击监听
     */
    public void setOnClickItemListener(OnSegmentChangeListener listener) {
        this.listener = listener;
    }
}
