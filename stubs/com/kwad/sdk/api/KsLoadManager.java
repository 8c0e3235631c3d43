// Stand-in for the Kuaishou content SDK's KsLoadManager: builds a content page for a scene.
package com.kwad.sdk.api;

public class KsLoadManager {
    KsLoadManager() {
    }

    public KsContentPage loadContentPage(KsScene scene) {
        SdkConfig config = KsAdSDK.getConfig();
        String appId = config == null || config.getAppId() == null ? "" : config.getAppId();
        return new KsContentPage(appId + "_" + scene.getPosId());
    }
}
