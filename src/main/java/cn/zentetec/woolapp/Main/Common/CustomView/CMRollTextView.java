/*
 * Shows a nine-digit number in a RollingTextView that rolls downward into its value. setCMText
 * pads the value, sets a scrambled complement as the starting text, configures the animation, and
 * then sets the real value so the digits roll from the complement to it.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.TextUtil;

import com.yy.mobile.rollingtextview.RollingTextView;
import com.yy.mobile.rollingtextview.strategy.Direction;

import java.util.Random;

public class CMRollTextView extends RollingTextView {
    public CMRollTextView(Context context) {
        super(context);
    }

    public CMRollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 每位数字取9减该位的值，小于6时再随机加上0到2
     */
    private String complementDigits(CharSequence text) {
        String result = "";
        try {
            Random rand = new Random(); //产生随机数的类
            int digit;
            for (int i = 0; i < text.length(); i++) {
                // Example: "000001234" gives 9, 9, 9, 9, 9, 8, 7, 6, then 5 plus 0 to 2 for the
                // last digit. Any non-digit makes parseInt throw, and the whole result becomes
                // nine zeros.
                digit = 9 - Integer.parseInt(text.subSequence(i, i + 1).toString());
                if (digit < 6) {
                    digit += rand.nextInt(3);
                }
                result = result.concat(String.valueOf(digit));
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
            result = "000000000";
        }
        return result;
    }

    public void setCMText(CharSequence text) {
        try {
            //不足9位，前面补零
            if (text.length() <= 9) {
                // A value longer than nine characters is left unpadded; one of exactly nine gets
                // an empty prefix.
                String prefix = TextUtil.repeat("0", 9 - text.length());
                text = prefix + text;
            }
            // The complement is set first so that the real value set at the end rolls from it,
            // with every digit moving in the same downward direction.
            super.setText(complementDigits(text));
            setAnimationDuration(1000L);
            addCharOrder("0123456789");
            setCharStrategy(com.yy.mobile.rollingtextview.strategy.Strategy.SameDirectionAnimation(Direction.SCROLL_DOWN));
            super.setText(text);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }
}
