// Stand-in for the ad networks behind the yunju ad SDK: the rewarded video. Plays in the SDK's player for PLAY_MS, then verifies the reward and closes.
// A tap on the player reports a click; a player closed before the end reports an unfinished play with no reward.
package cn.jalvonex.yunjusdk.platform;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public class VideoAd {

    static final long PLAY_MS = 15000;
    private static final int PLAYER_REQUEST = 0x5944;

    private final Object host;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public VideoAd(Activity activity, Object host) {
        this.host = host;
    }

    public void loadVideoAd(String adId) {
        main.post(() -> {
            loaded = true;
            AdPlatform.call(host, "onAdLoad", AdPlatform.PLATFORM, AdPlatform.OK, null);
        });
    }

    public void showVideoAd(final Activity activity) throws ClassNotFoundException {
        if (!loaded) {
            main.post(() -> AdPlatform.call(host, "onVideoPlayFinish", false, 101, "广告未加载"));
            return;
        }
        loaded = false;
        final Class<?> player = Class.forName("cn.jalvonex.yunjusdk.ad.YJVideoAdActivity");
        final Application app = activity.getApplication();
        final Application.ActivityLifecycleCallbacks watch = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity a, Bundle state) {
                if (player.isInstance(a)) {
                    a.findViewById(android.R.id.content).setOnClickListener(v -> AdPlatform.call(host, "onAdClicked"));
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (player.isInstance(a)) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    main.removeCallbacksAndMessages(this);
                    AdPlatform.call(host, "onVideoPlayFinish", false, AdPlatform.OK, "视频未播放完");
                    close();
                }
            }

            public void onActivityCreated(Activity a, Bundle state) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        };
        app.registerActivityLifecycleCallbacks(watch);
        activity.startActivityForResult(new Intent(activity, player), PLAYER_REQUEST);
        main.post(() -> AdPlatform.call(host, "onAdShow", AdPlatform.OK, null));
        main.postAtTime(() -> {
            app.unregisterActivityLifecycleCallbacks(watch);
            AdPlatform.call(host, "onVideoPlayFinish", true, AdPlatform.OK, null);
            AdPlatform.call(host, "onVideoRewardVerify", true);
            activity.finishActivity(PLAYER_REQUEST);
            close();
        }, watch, SystemClock.uptimeMillis() + PLAY_MS);
    }

    private void close() {
        AdPlatform.call(host, "onAdWillClose");
        AdPlatform.call(host, "onAdDidClose");
    }
}
