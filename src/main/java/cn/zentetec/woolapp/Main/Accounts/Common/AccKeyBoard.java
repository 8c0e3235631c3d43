/*
 * A custom numeric keypad view that writes an amount into a bound TextView. It inflates a compact
 * keypad and a full keypad, and setKeyBoardType switches among four modes by animating this view's
 * height between the two panes' declared heights and then setting which panes and buttons show.
 * Every key goes to onClick. Done and submit keys only call the listener; digit and dot keys are
 * first offered to onKeyInput and then added under the amount rules (one dot, at most two
 * decimals, a capped integer part); delete trims the last character. A bind method must run before
 * the first digit or delete key, because onClick reads targetView.
 */
package cn.zentetec.woolapp.Main.Accounts.Common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;

/**
 * 自定义键盘
 */
public class AccKeyBoard extends FrameLayout implements View.OnClickListener {

    /**
     * 显示内容TextView
     */
    private TextView targetView;

    /**
     * 小键盘布局（收起）
     */
    private LinearLayout lessLayout;

    /**
     * 完成按钮（收起）
     */
    private Button nextButton;

    /**
     * 间隔
     */
    private View gapView;

    /**
     * 大键盘布局（展开）
     */
    private LinearLayout fullLayout;

    /**
     * 完成按钮（展开）
     */
    private Button nextFullButton;

    /**
     * 整数部分最大长度
     */
    private int maxInteger = 8;

    /**
     * 当前键盘类型
     */
    private KeyboardType keyboardType = KeyboardType.KEYBOARD_TYPE_NORMAL;

    /**
     * 点击事件监听器
     */
    private OnKeyBoardListener keyListener = null;


    /**
     * 键盘类型枚举
     * <li/><p> KEYBOARD_TYPE_NORMAL 小键盘-完成 </p>
     * <li/><p> KEYBOARD_TYPE_SUBMIT 小键盘-提交 </p>
     * <li/><p> KEYBOARD_TYPE_FULL_NORMAL 大键盘-完成 </p>
     * <li/><p> KEYBOARD_TYPE_FULL_SUBMIT 大键盘-提交 </p>
     */
    public enum KeyboardType {

        /**
         * 小键盘-完成
         */
        KEYBOARD_TYPE_NORMAL(0),

        /**
         * 小键盘-提交
         */
        KEYBOARD_TYPE_SUBMIT(1),

        /**
         * 大键盘-完成
         */
        KEYBOARD_TYPE_FULL_NORMAL(2),

        /**
         * 大键盘-提交
         */
        KEYBOARD_TYPE_FULL_SUBMIT(3);

        /**
         * setKeyBoardType compares these codes to skip a switch to the type already in use.
         */
        private int mValue = 0;

        KeyboardType(int value)
        {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }


    /**
     * 键盘的一些状态
     * <li/><p> onKeyInput 点击键盘的一个按钮是回调 return false 才显示 </p>
     * <li/><p> onNext 点击完成键回调 </p>
     * <li/><p> onSubmit 点击提交键回调 </p>
     */
    public interface OnKeyBoardListener {

        /**
         * 键盘的点击按钮
         *
         * @param key 点击的什么按钮 0-9 .
         * @return true 不显示, false 显示对应的数字到TextView
         */
        boolean onKeyInput(String key);

        /**
         * 点击完成按钮
         */
        void onNext();

        /**
         * 点击提交按钮
         */
        void onSubmit();
    }


    public AccKeyBoard(@NonNull Context context) {
        this(context, null);
    }

    public AccKeyBoard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout has to be inflated into this view before initialize looks up its children.
     */
    public AccKeyBoard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // xml resource
        inflate(context, R.layout.view_acc_keyboard, this);

        initialize(context, attrs);
    }


    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        // Both done buttons, both submit buttons, the digits, the dot and delete all go to
        // onClick, which tells them apart by view id.
        findViewById(R.id.vv_ac_keyboard_next).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_next_full).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_submit).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_submit_full).setOnClickListener(this);

        // numbers
        findViewById(R.id.vv_ac_keyboard_0).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_1).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_2).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_3).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_4).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_5).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_6).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_7).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_8).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_9).setOnClickListener(this);
        findViewById(R.id.vv_ac_keyboard_pot).setOnClickListener(this);

        findViewById(R.id.vv_ac_keyboard_del).setOnClickListener(this);
    }

    private void initialize(Context context, AttributeSet attrs) {
        findViews();
        bindClickListeners();
        // keyboardType already starts as NORMAL, so this call returns at once. No animation runs
        // at construction, and the panes start with the visibility set in the layout XML.
        setKeyBoardType(KeyboardType.KEYBOARD_TYPE_NORMAL);
    }


    /**
     * 获取所有控件
     */
    private void findViews() {
        lessLayout = (LinearLayout) findViewById(R.id.vv_ac_keyboard_less);
        nextButton = (Button) findViewById(R.id.vv_ac_keyboard_next);
        gapView = (View) findViewById(R.id.vv_ac_keyboard_gap);
        fullLayout = (LinearLayout) findViewById(R.id.vv_ac_keyboard_full);
        nextFullButton = (Button) findViewById(R.id.vv_ac_keyboard_next_full);
    }


    /**
     * 设置键盘类型
     *
     * @param keyboardType {@link KeyboardType}
     */
    private void setKeyBoardType(KeyboardType keyboardType) {
        // Choosing the current type again does nothing; it does not restart the animation either.
        if (keyboardType.getValue() == this.keyboardType.getValue()) {
            return;
        }
        this.keyboardType = keyboardType;

        // 1、大键盘，小键盘，以及完成，提交按钮设置
        boolean hasShow = false;
        // Full types switch panes right away, before the animation starts. FULL_SUBMIT also
        // disables the full pane's done button and blanks its text. Compact types change no
        // visibility here and wait for the animation to end.
        if (KeyboardType.KEYBOARD_TYPE_FULL_NORMAL == this.keyboardType) {
            lessLayout.setVisibility(GONE);
            fullLayout.setVisibility(VISIBLE);
            nextFullButton.setEnabled(true);
            nextFullButton.setText("再记一笔");
            hasShow = true;
        } else if (KeyboardType.KEYBOARD_TYPE_FULL_SUBMIT == this.keyboardType) {
            lessLayout.setVisibility(GONE);
            fullLayout.setVisibility(VISIBLE);
            nextFullButton.setEnabled(false);
            nextFullButton.setText("");
            hasShow = true;
        }

        // 2、动态高度处理
        int show_h = lessLayout.getLayoutParams().height;
        int hide_h = fullLayout.getLayoutParams().height;
        ValueAnimator valueAnimator;
        if (hasShow) {
            valueAnimator = ValueAnimator.ofInt(show_h, hide_h);
        } else {
            valueAnimator = ValueAnimator.ofInt(hide_h, show_h);
        }
        // 更新高度
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                // The height is written to this view's own layout params, so the view must already
                // have params from its parent when a switch happens.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = currentValue;
                AccKeyBoard.this.requestLayout();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The type is read again when the animation ends, so the last type set decides
                // what shows. SUBMIT hides the compact done button and its gap, and NORMAL shows
                // both.
                if (KeyboardType.KEYBOARD_TYPE_SUBMIT == AccKeyBoard.this.keyboardType) {
                    fullLayout.setVisibility(GONE);
                    lessLayout.setVisibility(VISIBLE);
                    nextButton.setVisibility(GONE);
                    gapView.setVisibility(GONE);
                } else if (KeyboardType.KEYBOARD_TYPE_NORMAL == AccKeyBoard.this.keyboardType) {
                    fullLayout.setVisibility(GONE);
                    lessLayout.setVisibility(VISIBLE);
                    nextButton.setVisibility(VISIBLE);
                    gapView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();
    }


    /**
     * 绑定键盘展现的类型，以及要操作的输入框，默认键盘监听器
     *
     * @param keyboardType 键盘类型 {@link KeyboardType}
     * @param textView     要操作的输入框
     */
    public void bindTarget(KeyboardType keyboardType, TextView textView) {
        // The listener already set is kept, and only the type and the target change.
        bindTargetAndListener(keyboardType, textView, keyListener);
    }


    /**
     * 绑定键盘展现的类型，以及监听事件
     *
     * @param keyboardType 键盘类型 {@link KeyboardType}
     * @param textView     要操作的输入框
     * @param listener     监听事件 {@link OnKeyBoardListener}
     */
    public void bindTargetAndListener(KeyboardType keyboardType, TextView textView, OnKeyBoardListener listener) {
        setKeyBoardType(keyboardType);
        targetView = textView;
        setOnClickKeyListener(listener);
    }


    /**
     * @return {@link KeyboardType}
     */
    public KeyboardType getKeyboardType() {
        return keyboardType;
    }


    @Override
    public void onClick(View view) {
        // pressedKey stays empty for an unknown id. It then fails both length checks below and
        // hits the final return, so the text is not changed.
        String pressedKey = "";
        int targetViewId = view.getId();
        switch (targetViewId) {
            case R.id.vv_ac_keyboard_0:
                pressedKey = "0";
                break;
            case R.id.vv_ac_keyboard_1:
                pressedKey = "1";
                break;
            case R.id.vv_ac_keyboard_2:
                pressedKey = "2";
                break;
            case R.id.vv_ac_keyboard_3:
                pressedKey = "3";
                break;
            case R.id.vv_ac_keyboard_4:
                pressedKey = "4";
                break;
            case R.id.vv_ac_keyboard_5:
                pressedKey = "5";
                break;
            case R.id.vv_ac_keyboard_6:
                pressedKey = "6";
                break;
            case R.id.vv_ac_keyboard_7:
                pressedKey = "7";
                break;
            case R.id.vv_ac_keyboard_8:
                pressedKey = "8";
                break;
            case R.id.vv_ac_keyboard_9:
                pressedKey = "9";
                break;
            case R.id.vv_ac_keyboard_pot:
                pressedKey = ".";
                break;
            case R.id.vv_ac_keyboard_del:
                pressedKey = "del";
                break;
            // The two done buttons share one callback and so do the two submit buttons. None of
            // them touches the text.
            case R.id.vv_ac_keyboard_next:
            case R.id.vv_ac_keyboard_next_full:
                if (this.keyListener != null) {
                    this.keyListener.onNext();
                }
                return;
            case R.id.vv_ac_keyboard_submit:
            case R.id.vv_ac_keyboard_submit_full:
                if (this.keyListener != null) {
                    this.keyListener.onSubmit();
                }
                return;
        }

        // 设置目标数字
        String targetText = targetView.getText().toString();
        if (TextUtils.isEmpty(targetText)) {
            targetText = "";
        }

        // Single-character keys are the digits and the dot. The listener can take one over by
        // returning true, and that check runs before any rule below.
        if (1 == pressedKey.length()) {
            // 过滤特殊情况
            if(null != this.keyListener && this.keyListener.onKeyInput(pressedKey)) {
                return;
            }

            // A text of 0 or 0.00 counts as empty, so pressing 5 gives 5 and not 05.
            if (targetText.contentEquals("0") || targetText.contentEquals("0.00")) { // 00
                targetText = "";
            }
            // A second dot is ignored. A dot on an empty amount becomes 0., so the amount never
            // starts with a bare dot.
            if (pressedKey.contentEquals(".")) { // .
                if (targetText.contains(".")) {
                    return;
                } else if (targetText.length() == 0) {
                    pressedKey = "0.";
                }
            }
            // dec is the dot plus the decimals after it. For 12.3 it is .3 (length 2), so another
            // digit gives 12.34; after that .34 has length 3 and more digits are refused. Without
            // a dot, the integer part stops at maxInteger digits (8 by default), but a dot is
            // still accepted at that limit.
            if (targetText.contains(".")) {
                String dec = targetText.substring(targetText.indexOf("."));
                if (dec.length() >= 3) {
                    return;
                }
            } else if (targetText.length() >= maxInteger && !pressedKey.contains(".")) {
                return;
            }
            targetText += pressedKey;
        } else if (pressedKey.length() > 1 && targetText.length() > 0) {
            // Only del is longer than one character, and it is never passed to onKeyInput.
            // Deleting from 0. gives 0, and deleting from 0 empties the text, which is then set
            // back to 0. On empty text, delete does nothing.
            targetText = targetText.substring(0, targetText.length() - 1);
            if (targetText.length() == 0) {
                targetText = "0";
            }
        } else {
            return;
        }
        targetView.setText(targetText);
    }


    /**
     * 设置最大长度
     *
     * @param maxInteger 最大整数（不包括小数最大值）
     */
    public void setMaxInteger(int maxInteger) {
        // Limits only the digits before the dot; the two-decimal limit is fixed.
        this.maxInteger = maxInteger;
    }


    /**
     * 设置点击监听器
     *
     * @param l {@link OnKeyBoardListener}
     */
    public void setOnClickKeyListener(OnKeyBoardListener l) {
        keyListener = l;
    }
}
