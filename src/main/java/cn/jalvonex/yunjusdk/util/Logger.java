/*
 * Logs a message and its exception under the YJSDK tag at error level.
 */
package cn.jalvonex.yunjusdk.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "YJSDK";

    public static void logError(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
