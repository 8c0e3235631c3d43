/*
 * Checks and requests fixed groups of runtime permissions, and also opens this app's settings
 * page, reads its version name and copies text to the clipboard. A group's check passes only when
 * every permission in it is granted. The request methods only start the system dialog. The user's
 * answer comes back to the activity's onRequestPermissionsResult under the group's request code:
 * 10 for calendar, 11 for location and 12 for storage plus phone state. A storage-only request
 * uses the caller's own code instead. None of the helpers keep state between calls.
 */
package cn.zentetec.woolapp.system;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.zentetec.woolapp.device.LogUtil;

/**
 * Runtime permission groups the app asks for, the app's settings page, its version name and the
 * clipboard.
 */
public class PermissionUtils {
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Storage and phone state are asked for together in one system dialog, under one request code.
     */
    private static final String[] STORAGE_AND_PHONE_STATE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * These codes let onRequestPermissionsResult tell the groups apart, so they must stay distinct
     * from each other and from any code a caller passes to requestStoragePermissions.
     */
    private static final int REQUEST_CALENDAR = 10;
    private static final int REQUEST_LOCATION = 11;
    private static final int REQUEST_STORAGE_AND_PHONE_STATE = 12;

    /**
     * Stops at the first permission not granted, and an empty array returns true because the loop
     * never runs. For example, fine location granted but coarse location denied makes LOCATION
     * false.
     */
    private static boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCalendarPermissions(Context context) {
        return hasAll(context, CALENDAR);
    }

    public static void requestCalendarPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, CALENDAR, REQUEST_CALENDAR);
    }

    public static boolean hasLocationPermissions(Context context) {
        return hasAll(context, LOCATION);
    }

    public static void requestLocationPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, LOCATION, REQUEST_LOCATION);
    }

    public static boolean hasStorageAndPhoneStatePermissions(Context context) {
        return hasAll(context, STORAGE_AND_PHONE_STATE);
    }

    public static void requestStorageAndPhoneStatePermissionsDefault(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE_AND_PHONE_STATE, REQUEST_STORAGE_AND_PHONE_STATE);
    }

    /**
     * Checks only the two storage permissions, without phone state, unlike
     * hasStorageAndPhoneStatePermissions.
     */
    public static boolean hasStoragePermissions(Activity activity) {
        return hasAll(activity, STORAGE);
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestStoragePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
    }

    /**
     * Opens the system page of this app, where its permissions can be changed by hand.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Android refuses startActivity from a context that is not an activity unless
        // FLAG_ACTIVITY_NEW_TASK is set. An activity keeps the settings page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The manifest's versionName, or "" when the package can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, and callers then get "" just as on
            // failure.
            return name == null ? "" : name;
        } catch (Exception e) {
            LogUtil.logError("PermissionUtils-getAppVersionName");
            return "";
        }
    }

    /**
     * Puts text on the clipboard; false when the clipboard is not available.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return false;
            }
            // "text" is only the clip's label; the copied content is the text argument.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            LogUtil.logError("PermissionUtils-copyToClipboard");
            return false;
        }
    }
}
