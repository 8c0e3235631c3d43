package cn.zentetec.woolapp.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps and links: an installed app by its package name, a deep link, or a web page.
 */
public class AppLauncher {

    /**
     * Opens url with the system's viewer, from any context.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logError("AppLauncher-openUrl " + e.getMessage());
        }
    }

    /**
     * Starts the installed app with this package name; false when it is not installed.
     */
    public static boolean canLaunch(Activity activity, String packageName) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.logError("AppLauncher-canLaunch " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens link (a deep link) when some app on the device handles it; false otherwise.
     */
    public static boolean canOpenLink(Activity activity, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.logError("AppLauncher-canOpenLink " + e.getMessage());
            return false;
        }
    }

    public static void openLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogUtil.logError("AppLauncher-openLink " + e.getMessage());
        }
    }

    /**
     * Starts the installed app with this package name; nothing happens when it is not installed.
     */
    public static void openApp(Activity activity, String packageName) {
        canLaunch(activity, packageName);
    }
}
