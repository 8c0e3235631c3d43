/*
 * Holds the server's ad configuration and derives from it one enabled flag, which chooses which of
 * two fixed identifier sets is written into AppConstants. On creation it parses the cached JSON
 * array and applies the flag. fetchAds later goes through applyAds, which parses the array,
 * recomputes the flag, stores the raw array and publishes NotificationAdConfigChanged. The flag
 * starts from whether the channel id is "12" and is overridden only when an entry with id ad028
 * exists.
 */
package cn.zentetec.woolapp.Manager;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;

public class AdConfigManager {
    private static volatile AdConfigManager instance;
    /**
     * Null until an array has been parsed once; hasAds reports exactly this.
     */
    private AdItem[] adItems;
    private boolean adEnabled;


    /**
     * updateEnabled reads adItems, so parseAds must run first; the event goes out last so
     * listeners see the new items, flag and AppConstants values.
     */
    private void applyAds(JSONArray arr) {
        parseAds(arr);
        updateEnabled();
        saveAds(arr);
        EventHub.getInstance().publish("NotificationAdConfigChanged", (Object) null);
    }

    private void parseAds(JSONArray arr) {
        try {
            // A null array leaves adItems unchanged, and so does an element that is not a
            // JSONObject: the array is assigned only after the loop, so the cast failure is logged
            // and the previous items stay.
            if (arr != null && arr instanceof JSONArray) {
                int size = arr.length();
                AdItem[] ads = new AdItem[size];
                for (int i = 0; i < size; i++) {
                    JSONObject objAd = (JSONObject) arr.get(i);
                    AdItem ad = new AdItem();

                    // A missing id or picurl becomes null, and a missing isshow or jumpto becomes
                    // 0.
                    String adId = objAd.optString("id", null);
                    ad.setAdId(adId);

                    String picurl = objAd.optString("picurl",null);
                    ad.setPicUrl(picurl);

                    ad.setIsShow(objAd.optInt("isshow",0));

                    ad.setJumpTo(objAd.optInt("jumpto",0));

                    ads[i] = ad;

                }

                adItems = ads;
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    private void saveAds(JSONArray arr) {
        try {
            // A null array is stored as a null value, while the in-memory items stay as they were.
            PersistentCache.getInstance().put("wool_adconfig", arr != null ? arr.toString() : null);
            PersistentCache.getInstance().save();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }



    /**
     * Every call overwrites all nine shared AppConstants fields, so the most recent updateEnabled
     * decides which set is live.
     */
    private void applyKeys(){
        if(adEnabled){
            AppConstants.hexIdLowerI = "9F9D693EDF262053";
            AppConstants.hexIdJLower = "5E394B8CB4FC48E7";
            AppConstants.hexIdWLower = "40D84CF2E8EEE92D";
            AppConstants.hexIdXLower = "40D84CF2E8EEE92D";
            AppConstants.hexIdYLower = "40D84CF2E8EEE92D";
            AppConstants.hexIdVLower = "40D84CF2E8EEE92D";
            AppConstants.hexIdL = "32F4E5FB0CBB7542";
            AppConstants.hexIdJ = "32F4E5FB0CBB7542";
            AppConstants.hexIdK = "32F4E5FB0CBB7542";
        }else{
            AppConstants.hexIdLowerI = "E5FE5235DF266649";
            AppConstants.hexIdJLower = "781FF5CC7001525D";
            AppConstants.hexIdWLower = "2EF31D67177C72EE";
            AppConstants.hexIdXLower = "66F3BA5F1E79C8BA";
            AppConstants.hexIdYLower = "7B835C9215EB8023";
            AppConstants.hexIdVLower = "1930B5FBC266EF70";
            AppConstants.hexIdL = "E738736D3790FBD3";
            AppConstants.hexIdJ = "D87BFE0EDFA92C67";
            AppConstants.hexIdK = "336611E62860DFBA";
        }
    }

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    private AdConfigManager() {
        // For example, channel "12" starts enabled, but with a cached ad028 whose isshow is 1 it
        // ends up disabled after updateEnabled below.
        adEnabled = AppConstants.channelId.equals("12");
        loadCache();
        updateEnabled();
    }
    private void loadCache() {
        try {
            String jsonString = (String) PersistentCache.getInstance().get("wool_adconfig");
            if (jsonString != null) {
                JSONArray json = new JSONArray(jsonString);
                parseAds(json);
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    private void updateEnabled() {
        AdItem adLocal = findAd("ad028");
        if (adLocal != null) {
            // isshow 0 means enabled and any other value disabled; without an ad028 entry the
            // previous flag, from the channel or an earlier fetch, is kept.
            adEnabled = adLocal.isShow == 0;
        }
        applyKeys();
    }

    public class AdItem {
        private String adId;
        private String picUrl;
        private int isShow;
        private int jumpTo;

        public String getAdId() {
            return adId;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setJumpTo(int jumpTo) {
            this.jumpTo = jumpTo;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public int getJumpTo() {
            return jumpTo;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }

    public AdItem findAd(String adId){
        // A linear scan that returns the first match. Entries with a null id never match, and a
        // null id or no parsed items gives null.
        if(adId != null && adItems != null) {
            for (AdItem item : adItems) {
                String itemId = item.getAdId();
                if (itemId != null &&
                        itemId.equals(adId)) {
                    return item;
                }
            }
        }

        return null;
    }

    public boolean isAdEnabled(){
        return adEnabled;
    }


    public boolean hasAds(){
        return adItems != null;
    }
    public void fetchAds() {
        String url = ApiRequest.getAdConfig();
        ApiClient.getInstance2().get2(url, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {

                // optJSONArray gives null when the key is missing or not an array; applyAds still
                // runs, recomputes the flag and publishes the event.
                JSONArray arr= response.optJSONArray("adconfig");

                applyAds(arr);
            }

            // Failures are ignored, so the current configuration stays in effect.
            @Override
            public void onFailure(JSONObject errorData, int code, String message, Exception e) {
            }
        });
    }

}
