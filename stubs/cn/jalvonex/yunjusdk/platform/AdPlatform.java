// Stand-in for the ad networks behind the yunju ad SDK (loaded by SdkManager by class name): what their ads share.
package cn.jalvonex.yunjusdk.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

final class AdPlatform {

    /** The platform number reported in onAdLoad. */
    static final int PLATFORM = 1;
    /** The code of a successful load or show. */
    static final int OK = 100;

    private AdPlatform() {
    }

    /** Calls the SDK host's public callback of that name and argument count; a host without it is skipped. */
    static void call(Object host, String name, Object... args) {
        for (Method m : host.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.invoke(host, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    /** The ad's picture: a plain coloured label. */
    static TextView creative(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    static String landingUrl(String adId) {
        return "https://ad.example/landing?slot=" + adId;
    }

    /**
     * Opens the ad's landing page in the SDK's web page; the SDK tells dismissCallback's
     * webViewDidDismiss() when it closes.
     */
    static void openLanding(Context context, String adId, Object dismissCallback) {
        try {
            Class<?> page = Class.forName("cn.jalvonex.yunjusdk.ad.YJWebViewActivity");
            page.getMethod("setDissmissCallback", Object.class).invoke(null, dismissCallback);
            Intent intent = new Intent(context, page).putExtra("url", landingUrl(adId));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
