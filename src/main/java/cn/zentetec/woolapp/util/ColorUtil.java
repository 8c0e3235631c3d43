/*
 * Small helpers: one reads a color resource and returns 0 if the lookup throws, and the other
 * parses a hex color string with Android's Color class.
 */
package cn.zentetec.woolapp.util;

import android.content.Context;
import android.graphics.Color;

public class ColorUtil {
    public static int getColor2(Context context, int id) {
        try {
            return context.getResources().getColor(id);
        } catch (Exception e) {
            return 0;
        }
    }
    public static int parseColor(String hex) {
        return Color.parseColor(hex);
    }
}
