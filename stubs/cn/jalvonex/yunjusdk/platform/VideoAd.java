// Stand-in for the ad networks behind the yunju ad SDK: the rewarded video. Plays in the SDK's player for PLAY_MS, then verifies the reward and closes.
package cn.jalvonex.yunjusdk.platform;

import android.os.Handler;
import android.os.Looper;
import android.app.Activity;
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
        activity.startActivityForResult(new Intent(activity, Class.forName("cn.jalvonex.yunjusdk.ad.YJVideoAdActivity")), PLAYER_REQUEST);
        main.post(() -> AdPlatform.call(host, "onAdShow", AdPlatform.OK, null));
        main.postDelayed(() -> {
            AdPlatform.call(host, "onVideoPlayFinish", true, AdPlatform.OK, null);
            AdPlatform.call(host, "onVideoRewardVerify", true);
            activity.finishActivity(PLAYER_REQUEST);
            AdPlatform.call(host, "onAdWillClose");
            AdPlatform.call(host, "onAdDidClose");
        }, PLAY_MS);
    }
}
