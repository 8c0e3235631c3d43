/*
 * Writes error logs to logcat with the calling site appended, gated by the public enabled flag.
 * logError uses a fixed tag while logErrorTag takes one from the caller. Both append callerTrace's
 * description of the first stack frame that belongs to neither Thread nor LogUtil.
 */
package cn.zentetec.woolapp.device;

import android.util.Log;

public class LogUtil {
	public static boolean enabled = true;
	/**
	 * Skips native frames and frames of Thread and LogUtil, so the first match is the code that
	 * called into LogUtil. If none is found it returns null, which string concatenation then shows
	 * as "null".
	 */
	private static String callerTrace() {
	    StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
	    if (stacks != null) {
	        for (StackTraceElement element : stacks) {
	            if (!element.isNativeMethod() &&
	                    !element.getClassName().equals(Thread.class.getName()) &&
	                    !element.getClassName().equals(LogUtil.class.getName())) {
	                return "[ Thread:" + Thread.currentThread().getName() +
	                        ", at " + element.getClassName() + "." + element.getMethodName() +
	                        "(" + element.getFileName() + ":" + element.getLineNumber() + ")" +
	                        " ]";
	            }
	        }
	    }
	    return null;
	}

	public static void logError(String message) {
		String tag = "perfectBill";
		if (enabled) {
			Log.e(tag, formatMessage(message));
		}
	}
	public static void logErrorTag(final String tag, String message) {
		if (enabled) {
			Log.e(tag, formatMessage(message));
		}
	}
	private static String formatMessage(String message) {
		String fullMessage = message + " ;" + callerTrace();
		return fullMessage;
	}
}
