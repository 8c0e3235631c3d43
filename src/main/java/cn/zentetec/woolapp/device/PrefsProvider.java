/*
 * Gives every caller the same private SharedPreferences file. Values written through any editor
 * from getEditor are therefore read back through getPrefs, which DeviceInfo relies on for its
 * device id, OAID and install flag.
 */
package cn.zentetec.woolapp.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsProvider {
    public static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("APXM_SharedPreferences_DATA", Context.MODE_PRIVATE);
        return prefs;
    }
}
