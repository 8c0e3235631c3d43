/*
 * Converts dp to whole pixels using the system density; 10 dp at 2.75 gives 28.
 */
package cn.jalvonex.yunjusdk.util;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
