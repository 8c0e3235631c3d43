package cn.zentetec.woolapp.APP;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.jalvonex.afclick.AFClick;
import cn.jalvonex.yunjusdk.core.SdkManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.system.AppActivityTracker;

/**
 * The app object: gives the app context to code without one, follows whether an activity is
 * started (foreground) through AppActivityTracker, and sets up the SDKs. ShareSDK's stand-in needs
 * no set-up.
 */
public class WoolApplication extends Application {

    private static WoolApplication instance;
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static WoolApplication getInstance() {
        return instance;
    }

    public static boolean isForeground() {
        return AppActivityTracker.isForeground();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        AppActivityTracker.register(this);

        // Analytics reports to the app's own server (the collector), and the ad SDK finds its ad platform.
        AFClick.registerAppKey(this, AppConstants.appIdString, getString(R.string.api_base_url));
        SdkManager.init(this);
    }

    /**
     * An invite code copied to the clipboard (letters and digits only) becomes the user's source
     * tag, which the invite-code screen offers.
     */
    public void checkInviteClipboard(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || !clipboard.hasPrimaryClip()) {
                return;
            }
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                return;
            }
            String text = clip.getItemAt(0).getText().toString().trim();
            if (text.matches("[A-Za-z0-9]{4,16}")) {
                UserInfoManager.getInstance().setSourceTag(text);
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }
}
