/*
 * Holds app-level settings from the server: version strings, a download URL, a coin validity time
 * and the video reward mode. The constructor restores them from the cached JSON, or sets defaults
 * when nothing is cached. fetchConfig replaces them from the response's "app" object, stores that
 * object and publishes NotificationAppConfigChanged.
 */
package cn.zentetec.woolapp.Manager;

import org.json.JSONObject;

import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;

public class AppConfig {
    private static volatile AppConfig instance;
    private int coinValidTime;
    private String downloadUrl;
    private String appVersion;
    private String protocolVersion;
    /**
     * Each constant carries a fixed int: RewardVerify is 0 and PlayFinish is 1.
     */
    public enum WLRewardType {
        RewardVerify(0),
        PlayFinish(1);

        private int value = 0;

        private WLRewardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    private WLRewardType rewardType;


    private void parseConfig(JSONObject cfgObj) {
        try {
            if (cfgObj != null) {
                appVersion = cfgObj.optString("app_version", null);
                // With no fallback, a missing downloadurl becomes an empty string, whereas the two
                // version fields become null.
                downloadUrl = cfgObj.optString("downloadurl");
                protocolVersion = cfgObj.optString("protocol_version", null);
                coinValidTime = cfgObj.optInt("coin_validtime", -1);
                // Only a video_reward_type of exactly 1 selects RewardVerify; 0, a missing key or
                // any other number selects PlayFinish.
                rewardType = cfgObj.optInt("video_reward_type") == 1 ?
                        WLRewardType.RewardVerify : WLRewardType.PlayFinish;

            } else {
                // Defaults when no config exists: null strings, -1 validity and RewardVerify,
                // unlike the PlayFinish that a present object without video_reward_type yields.
                appVersion = null;
                downloadUrl = null;
                protocolVersion = null;
                coinValidTime = -1;
                rewardType = WLRewardType.RewardVerify;
            }

        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }

    }

    /**
     * Parses before saving and publishing, so getters already hold the new values when listeners
     * run; a null object resets the defaults and is cached as null.
     */
    private void onConfigReceived(JSONObject cfgObj){
        parseConfig(cfgObj);
        saveCache(cfgObj);
        EventHub.getInstance().publish("NotificationAppConfigChanged", (Object) null);
    }

    private void saveCache(JSONObject cfgObj){
        try {
            PersistentCache.getInstance().put("wool_appconfig", cfgObj != null ? cfgObj.toString() : null);
            PersistentCache.getInstance().save();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }


    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    private AppConfig() {
        // The cached string goes through the same parseConfig as network data, so cache and server
        // share one format.
        loadCache();
    }

    private void loadCache() {
        try {
            String jsonString = (String) PersistentCache.getInstance().get("wool_appconfig");
            if (jsonString != null) {
                JSONObject json = new JSONObject(jsonString);
                parseConfig(json);
            } else {
                parseConfig(null);
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    public int getCoinValidTime() {
        return coinValidTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public WLRewardType getRewardType() {
        return rewardType;
    }


    //NET
    public void fetchConfig(){
        String url = ApiRequest.getAppConfig();
        ApiClient.getInstance2().get2(url, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject cfgObj = response.optJSONObject("app");
                onConfigReceived(cfgObj);
            }
            // A response without an app object resets every setting to its default; failures are
            // ignored and the previous values stay.
            @Override
            public void onFailure(JSONObject errorData, int code, String message, Exception e) {}
        });
    }
}
