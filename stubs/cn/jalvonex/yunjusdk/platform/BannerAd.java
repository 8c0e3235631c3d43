// Stand-in for the ad networks behind the yunju ad SDK: the banner ad, reloaded every REFRESH_MS when auto refresh is on.
package cn.jalvonex.yunjusdk.platform;

import android.content.Context;
import android.graphics.Color;

public class BannerAd extends NativeAd {

    static final long REFRESH_MS = 30000;

    private boolean autoRefresh;
    private final Runnable refresh = () -> loadAd(adId, null);

    public BannerAd(Context context, Object host) {
        super(context, host, "横幅广告", Color.rgb(0xE6, 0x51, 0x00));
    }

    /** 0 = 320x50, 1 = 70x70. */
    public void setBannerAdType(int adType) {
        setStyle(adType == 0 ? "320x50" : "70x70");
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    protected void onShown() {
        main.removeCallbacks(refresh);
        if (autoRefresh) {
            main.postDelayed(refresh, REFRESH_MS);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        main.removeCallbacks(refresh);
    }
}
