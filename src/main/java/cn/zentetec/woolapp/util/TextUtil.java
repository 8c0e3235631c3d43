/*
 * String helpers for version comparison, money and count formatting, time display, phone checks
 * and masking, and clickable colored phrases. Money amounts are in fen, a hundredth of a yuan.
 * Each static buildClickableText overload creates a throwaway instance, which may carry a
 * SpanClickListener, and calls buildClickableSpans. That method covers each listed phrase with a
 * ClickableSpan and a ForegroundColorSpan, and each span reports its phrase's list position to the
 * listener. spanIndex is instance state and is reset at the start of every buildClickableSpans
 * call.
 */
package cn.zentetec.woolapp.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import cn.zentetec.woolapp.device.LogUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    /**
     * Null when the instance was built with the private constructor or given a null listener;
     * clicks then do nothing.
     */
    private SpanClickListener listener;
    private TextUtil() {
    }
    /**
     * Counts the spans made in the current buildClickableSpans call, and each span keeps its own
     * copy of the count.
     */
    private int spanIndex;

    /**
     * 构造函数
     *
     * @param listener 监听
     */
    public TextUtil(SpanClickListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public static int compareVersions(final CharSequence v1, final CharSequence v2) {
        return compareVersionsWithSeparator(v1, v2, ".");
    }

    public static int compareVersionsWithSeparator(final CharSequence v1,
                                                   final CharSequence v2,
                                                   final CharSequence sep) {
        // The return order is reversed from compareTo: 1 means v2 is newer and -1 means v1 is
        // newer. This initial 0 is also returned when parsing fails, so a part such as "2b" makes
        // the versions compare equal.
        int result = 0;
        try {
            if (v1 == null || v1.length() == 0) {
                return 1;
            }
            if (v2 == null || v2.length() == 0) {
                return -1;
            }

            CharSequence ver1 = v1.toString().toLowerCase();
            CharSequence ver2 = v2.toString().toLowerCase();

            // Every 'v' anywhere in the string is removed, so "v1.2" and "1.2" compare equal.
            if (ver1.toString().contains("v")) {
                ver1 = ver1.toString().replace("v", "");
            }

            if (ver2.toString().contains("v")) {
                ver2 = ver2.toString().replace("v", "");
            }

            if (ver1.toString().contentEquals(ver2)) return 0;

            // The separator is escaped with a backslash, so "." is split literally and not as a
            // regex wildcard.
            String[] vals1 = ver1.toString().split(String.format("\\%s", sep));
            String[] vals2 = ver2.toString().split(String.format("\\%s", sep));

            int i = 0;

            int n = Math.min(vals1.length, vals2.length);

            int diff = 0;
            while (i < n) {
                diff = Integer.parseInt(vals1[i]) - Integer.parseInt(vals2[i]);
                if (diff != 0) {
                    break;
                }
                i++;
            }

            // When the shared parts are equal, any non-zero extra part decides. "1.2.0" equals
            // "1.2", but "1.2.1" against "1.2" gives -1.
            if (diff == 0) {

                for (int i2 = i; i2 < vals1.length; i2++) {
                    if (Integer.parseInt(vals1[i2]) > 0) {
                        result = -1;
                    }
                }

                for (int i2 = i; i2 < vals2.length; i2++) {
                    if (Integer.parseInt(vals2[i2]) > 0) {
                        result = 1;
                    }
                }

                return result;
            }

            return diff > 0 ? -1 : 1;

        } catch (Exception ex) {
            LogUtil.logError(ex.getMessage());
        }
        return result;
    }

    public static SpannableStringBuilder buildClickableText(String mString, List<String> mClickString) {
        return new TextUtil().buildClickableSpans(mString, mClickString, ColorUtil.parseColor("#FF0000FF"));
    }

    public static SpannableStringBuilder buildClickableText(String mString, List<String> mClickString, SpanClickListener listener) {
        return new TextUtil(listener).buildClickableSpans(mString, mClickString, Color.parseColor("#FF0000FF"));
    }
    public static SpannableStringBuilder buildClickableText(String mString, List<String> mClickString, int color, SpanClickListener listener) {
        return new TextUtil(listener).buildClickableSpans(mString, mClickString, color);
    }
    /**
     * The plain text when there is no phrase list, else as buildClickableText.
     */
    public static SpannableStringBuilder buildSpannableText(String mString, List<String> mClickString) {
        return mClickString == null ? new SpannableStringBuilder(mString) : buildClickableText(mString, mClickString);
    }
    /**
     * 分转成元
     */
    @SuppressLint("DefaultLocale")
    public static String formatYuan(long cent) {
        // Uses double division and the default locale, for example 12345 gives "123.45".
        return String.format("%.2f", cent / 100.0);
    }

    public static String formatMoney(long moneyfen, boolean includeYuanshou) {
        try {
            String s = "";
            //是否需要显示￥
            if (includeYuanshou)
                s = "¥";
            // Zero returns early. For a negative amount the minus goes after the yuan sign:
            // -123456 with the sign gives "¥-1,234.56".
            if (moneyfen == 0) {
                return s + "0.00";
            }
            long abs = moneyfen;
            if (moneyfen < 0){
                s = s + "-";
                abs = Math.abs(moneyfen);
            }
            Double d = (abs / 100.0);
            DecimalFormat format = new DecimalFormat(",##0.00");
            s = s + format.format(d);
            return s;
        } catch (Exception e) {
            // Falls back to two decimals with no grouping, no yuan sign, and the minus in front.
            return formatYuan(moneyfen);
        }
    }

    public static String repeat(CharSequence s, int count) {
        String result = new String();
        // A zero or negative count gives an empty string.
        for (int i = 0; i < count; i++) {
            result += s.toString();
        }
        return result;
    }

    public static String maskPhoneNumber(String phone) {
        try {
            if (phone == null || TextUtils.isEmpty(phone)) return "";
            // Keeps the first three characters and everything from index 7 onward: "13812345678"
            // becomes "138****5678". Input shorter than seven characters throws, and the method
            // returns "".
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }catch (Exception e){
            return "";
        }
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean matchesRegex(String str, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        // The whole string must fit the regex, not only part of it; the pattern is compiled again
        // on every call.
        return matcher.matches();
    }
    public static SpannableStringBuilder buildClickableText(String mString, List<String> mClickString, int color) {
       return new TextUtil().buildClickableSpans(mString, mClickString, color);
    }

    public static String formatYuanWithSymbol(long cent, boolean showSymbol) {
        String result = showSymbol ? "¥" : "";
        result += formatYuan(cent);
        return result;
    }

    /**
     * 是否是手机号码
     *
     * @param abstractText 文本
     * @return 是否是
     */
    public static boolean isPhoneNumber(String abstractText) {
        // Only the length of 11 and the leading "1" are checked, so the other characters need not
        // be digits.
        return isNotEmpty(abstractText) && abstractText.length() == 11
                && abstractText.substring(0, 1).contentEquals("1");
    }

    public static String formatMinutesSeconds(long time) {
        StringBuilder sb = new StringBuilder();
        // Hours are taken modulo 60: 3661 seconds gives "01:01:01", but 216000 seconds wraps to
        // "00:00:00".
        long hTemp = time / 60 / 60 % 60;
        if (hTemp < 10) {
            sb.append("").append("0").append(hTemp).append(":");
        } else {
            sb.append("").append(hTemp).append(":");
        }
        hTemp = time / 60 % 60;
        if (hTemp < 10) {
            sb.append("").append("0").append(hTemp).append(":");
        } else {
            sb.append("").append(hTemp).append(":");
        }
        hTemp = time % 60;
        if (hTemp < 10) {
            sb.append("").append("0").append(hTemp);
        } else {
            sb.append("").append(hTemp);
        }
        return sb.toString();
    }

    public static long parseToCent(String money) {
        try {
            if (TextUtils.isEmpty(money)) return 0;
            // Pads the fraction to two digits, then removes the point. "12.5" becomes 1250, and
            // "12" and "12." both become 1200. Longer fractions are not cut, so "1.234" gives
            // 1234, and any parse failure returns 0.
            if (money.contains(".")) {
                String s2 = money.substring(money.indexOf(".") + 1);
                if (s2.length() == 0) {
                    money = money + "00";
                } else if (s2.length() == 1) {
                    money = money + "0";
                }
            } else {
                money = money + ".00";
            }
            money = money.replace(".", "");
            return Long.parseLong(money);
        } catch (Exception e) {
            LogUtil.logError("APXMStringUtil:parseToCent-error");
            return 0;
        }
    }

    public static String formatMinutesSecondsChinese(long time) {
        StringBuilder sb = new StringBuilder();
        // Hours are dropped and minutes are taken modulo 60: 3725 seconds gives "02分05秒".
        long hTemp = time / 60 % 60;
        if (hTemp < 10) {
            sb.append("").append("0").append(hTemp);
            sb.append("分");

        } else {
            sb.append("").append(hTemp);
            sb.append("分");

        }
        hTemp = time % 60;
        if (hTemp < 10) {
            sb.append("").append("0").append(hTemp);
            sb.append("秒");

        } else {
            sb.append("").append(hTemp);
            sb.append("秒");

        }
        return sb.toString();
    }


    /**
     * 先除以100，再按分转元格式化
     */
    public static String formatCentToYuan(long cent) {
        // The integer division happens first, so 12345 becomes 123 and is formatted as "1.23".
        return formatYuan(cent / 100);
    }

    /**
     * 把数量转成String
     * 大于等于1万显示为x万
     * 小于1万直接显示
     */
    public static String formatCount(long count) {
        // Truncates, so 15999 gives "1万"; negative counts are always printed in full.
        if (count >= 10000) {
            return count / 10000 + "万";
        } else {
            return count + "";
        }
    }

    /**
     * 设置部分字符串点击事件
     *
     * @param mString      整个字符串
     * @param mClickString 要设置点击事件的字符串
     * @param color        设置的字符串颜色
     */
    public SpannableStringBuilder buildClickableSpans(String mString, List<String> mClickString, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(mString);
        // end is decremented before each search, so the next phrase is searched for from one
        // character before the end of the previous match. The first search starts at -1, which
        // indexOf treats as 0.
        int end = 0;
        spanIndex = 0;
        for (String mClickStr : mClickString) {
            // The phrase's zero-based position in the list, kept as a final copy for the click
            // callback.
            final int index = spanIndex++;
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onSpanClick(index);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Uses the paint's link color and turns off the default underline.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }

            };

            //取此字符串在上一段之后出现的角标
            int start = mString.indexOf(mClickStr, --end);
            end = start + mClickStr.length();
            //应用块范围从开始角标到结尾角标
            builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Receives the zero-based list position of the phrase that was tapped.
     */
    public interface SpanClickListener {
        /**
         * 回调方法
         *
         * @param index 点击位置
         */
        void onSpanClick(int index);
    }

}
