// Stand-in for the ad networks behind the yunju ad SDK: the splash ad. Loads at once, shows for DURATION s, then closes.
package cn.jalvonex.yunjusdk.platform;

import android.os.Handler;
import android.os.Looper;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SplashAd extends LinearLayout {

    static final int DURATION = 5;

    private final Object host;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean closed;

    private SplashAd(Activity activity, final String tagkey, View bottomView, Object host) {
        super(activity);
        this.host = host;
        setOrientation(VERTICAL);
        View creative = AdPlatform.creative(activity, "开屏广告", Color.rgb(0x3F, 0x51, 0xB5));
        creative.setOnClickListener(v -> {
            AdPlatform.call(this.host, "onAdClicked");
            AdPlatform.openLanding(getContext(), tagkey, this);
        });
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (bottomView != null) {
            addView(bottomView);
        }
    }

    private static ViewGroup show(String tagkey, Activity activity, View bottomView, int timeout, Object host) {
        final SplashAd ad = new SplashAd(activity, tagkey, bottomView, host);
        ad.main.post(() -> {
            if (ad.closed) {
                return;
            }
            AdPlatform.call(host, "onAdLoad", AdPlatform.PLATFORM, AdPlatform.OK, null);
            AdPlatform.call(host, "onAdShow", AdPlatform.OK, null);
            AdPlatform.call(host, "splashAdDuration", DURATION);
            ad.main.postDelayed(ad::timeUp, DURATION * 1000L);
        });
        return ad;
    }

    private void timeUp() {
        if (!closed) {
            closed = true;
            AdPlatform.call(host, "onAdWillClose");
            AdPlatform.call(host, "onAdDidClose");
        }
    }

    /** Skip. */
    public void dismiss() {
        if (!closed) {
            closed = true;
            AdPlatform.call(host, "onAdDismiss");
        }
    }

    public void destroy() {
        closed = true;
    }

    /** The landing page opened from this ad was closed: the splash ends too. */
    public void webViewDidDismiss() {
        timeUp();
    }
}
