// Stand-in for the ad networks behind the yunju ad SDK: what the view ads (stream, interstitial, banner) share.
package cn.jalvonex.yunjusdk.platform;

import android.os.Handler;
import android.os.Looper;
import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAd extends FrameLayout {

    protected final Object host;
    protected final Handler main = new Handler(Looper.getMainLooper());
    private final TextView creative;
    protected String adId;
    private boolean destroyed;

    public NativeAd(Context context, Object host, String label, int color) {
        super(context);
        this.host = host;
        creative = AdPlatform.creative(context, label, color);
        creative.setVisibility(GONE);
        creative.setOnClickListener(v -> {
            AdPlatform.call(this.host, "onAdClicked");
            AdPlatform.openLanding(getContext(), adId, this);
        });
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the ad of that slot, then shows it; both answered on the main thread. */
    public void loadAd(String adId, Activity activity) {
        this.adId = adId;
        main.post(() -> {
            if (destroyed) {
                return;
            }
            AdPlatform.call(host, "onAdLoad", AdPlatform.PLATFORM, AdPlatform.OK, null);
            creative.setVisibility(VISIBLE);
            AdPlatform.call(host, "onAdShow", AdPlatform.OK, null);
            onShown();
        });
    }

    protected void onShown() {
    }

    protected void setStyle(String style) {
        creative.setText(creative.getText().toString().split(" ")[0] + " " + style);
    }

    public void destroy() {
        destroyed = true;
    }

    /** The landing page opened from this ad was closed. */
    public void webViewDidDismiss() {
        AdPlatform.call(host, "onAdDidClose");
    }
}
