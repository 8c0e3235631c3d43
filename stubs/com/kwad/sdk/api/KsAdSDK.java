// Stand-in for the Kuaishou content SDK's entry point KsAdSDK: keeps the config and hands out the load manager.
package com.kwad.sdk.api;

import android.content.Context;

public final class KsAdSDK {
    private static SdkConfig config;
    private static final KsLoadManager loadManager = new KsLoadManager();

    private KsAdSDK() {
    }

    public static boolean init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        return true;
    }

    static SdkConfig getConfig() { return config; }

    public static KsLoadManager getLoadManager() { return loadManager; }
}
