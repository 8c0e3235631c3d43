/*
 * Loads the five ad platform classes by name through the app's class loader and records the
 * outcome. The ad views read the state and the classes to build their platform views. init must
 * run before an ad view is built; otherwise the state stays 0 and no view is made.
 */
package cn.jalvonex.yunjusdk.core;

import android.content.Context;

/**
 * Finds the ad platform's classes, which the ad views create by reflection.
 * State: 0 = not set up, 1 = ready, 2 = the platform is missing.
 */
public class SdkManager {

    private static final String PLATFORM = "cn.jalvonex.yunjusdk.platform.";

    private static int state;
    private static Class splashAdvertClass;
    private static Class interstitialAdvertClass;
    private static Class streamAdvertClass;
    private static Class bannerAdvertClass;
    private static Class videoAdClass;

    public static synchronized void init(Context context) {
        try {
            ClassLoader loader = context.getClassLoader();
            splashAdvertClass = Class.forName(PLATFORM + "SplashAd", true, loader);
            interstitialAdvertClass = Class.forName(PLATFORM + "InterstitialAd", true, loader);
            streamAdvertClass = Class.forName(PLATFORM + "StreamAd", true, loader);
            bannerAdvertClass = Class.forName(PLATFORM + "BannerAd", true, loader);
            videoAdClass = Class.forName(PLATFORM + "VideoAd", true, loader);
            // State 1 is set only after all five classes have loaded.
            state = 1;
        } catch (ClassNotFoundException e) {
            // If any class is missing, the state is 2, and classes loaded before the missing one
            // keep their values.
            state = 2;
        }
    }

    public static int getState() {
        return state;
    }

    public static Class getSplashAdvertClass() {
        return splashAdvertClass;
    }

    public static Class getInterstitialAdvertClass() {
        return interstitialAdvertClass;
    }

    public static Class getStreamAdvertClass() {
        return streamAdvertClass;
    }

    public static Class getBannerAdvertClass() {
        return bannerAdvertClass;
    }

    public static Class getVideoAdClass() {
        return videoAdClass;
    }
}
