// Stand-in for the ad networks behind the yunju ad SDK: the interstitial ad.
package cn.jalvonex.yunjusdk.platform;

import android.content.Context;
import android.graphics.Color;

public class InterstitialAd extends NativeAd {

    public InterstitialAd(Context context, Object host) {
        super(context, host, "插屏广告", Color.rgb(0x6A, 0x1B, 0x9A));
    }

    /** 0 = 640x320, 1 = 600x500. */
    public void setInterstitialAdType(int adType) {
        setStyle(adType == 0 ? "640x320" : "600x500");
    }
}
