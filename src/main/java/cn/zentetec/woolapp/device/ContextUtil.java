/*
 * Rejects a null Context by throwing IllegalArgumentException, so a caller fails at once instead
 * of deeper in later calls.
 */
package cn.zentetec.woolapp.device;

import android.content.Context;

public class ContextUtil {
	public static void checkContext(Context context) {
		if(context==null)
			throw new IllegalArgumentException("context can not be null");
	}
}
