// Stand-in for ShiftyTextview (com.yiwent.viewlib.ShiftyTextview): a TextView that counts up from 0 to
// the number it is given over the set duration, keeping the number's decimals, with or without
// thousands commas.
package com.yiwent.viewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ShiftyTextview extends TextView {
    private boolean useCommaFormat = true;
    private long duration = 1000L;
    private boolean runWhenChange = false;
    private String numberString;
    private ValueAnimator animator;

    public ShiftyTextview(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Whether the running number shows thousands commas. */
    public void setUseCommaFormat(boolean use) { useCommaFormat = use; }

    public void setDuration(long millis) { duration = millis; }

    /** When on, setting the number it already shows does not count again. */
    public void setRunWhenChange(boolean onlyOnChange) { runWhenChange = onlyOnChange; }

    /** Counts up from 0 to this number; text that is not a number is shown as it is. */
    public void setNumberString(String number) {
        if (runWhenChange && number != null && number.equals(numberString)) return;
        numberString = number;
        if (animator != null) animator.cancel();
        BigDecimal target;
        try {
            target = new BigDecimal(number.trim());
        } catch (RuntimeException e) {
            setText(number);
            return;
        }
        int scale = Math.max(0, target.scale());
        StringBuilder pattern = new StringBuilder(useCommaFormat ? "#,##0" : "0");
        if (scale > 0) pattern.append('.');
        for (int i = 0; i < scale; i++) pattern.append('0');
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            BigDecimal shown = target.multiply(BigDecimal.valueOf((float) a.getAnimatedValue())).setScale(scale, RoundingMode.DOWN);
            if (a.getAnimatedFraction() >= 1f) shown = target.setScale(scale, RoundingMode.DOWN);
            setText(format.format(shown));
        });
        setText(format.format(BigDecimal.ZERO));
        animator.start();
    }
}
