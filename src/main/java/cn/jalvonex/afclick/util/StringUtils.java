package cn.jalvonex.afclick.util;

import java.text.NumberFormat;

/**
 * String helpers of the reporter and the event tracker.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * A whole number gives a Long, a decimal a Double; other text is kept as it is.
     */
    public static Object toNumber(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Event ids go out as numbers when they are numbers.
     */
    public static Object formatId(String id) {
        return toNumber(id);
    }

    /**
     * Reads a duration written by DecimalFormat(".00") in the default locale, e.g. ".50" or "12,34".
     */
    public static Object parseDecimal(String text) {
        try {
            return NumberFormat.getInstance().parse(text).doubleValue();
        } catch (Exception e) {
            return 0d;
        }
    }
}
