package cn.zentetec.woolapp.APP;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import cn.jalvonex.afclick.AFClick;
import cn.jalvonex.yunjusdk.core.SdkManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

/**
 * The app object: gives the app context to code without one, tracks whether an activity is
 * started (foreground), and sets up the SDKs.
 */
public class WoolApplication extends Application {

    private static WoolApplication instance;
    private static Context appContext;

    private int startedCount;

    public static Context getAppContext() {
        return appContext;
    }

    public static WoolApplication getInstance() {
        return instance;
    }

    public static boolean isForeground() {
        return instance != null && instance.startedCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Analytics reports to the app's own server (the collector), and the ad SDK finds its ad platform.
        AFClick.registerAppKey(this, AppConstants.appIdString, getString(R.string.api_base_url));
        SdkManager.init(this);
        // TODO(core-ui): ShareSDK set-up.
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
