package cn.zentetec.woolapp.APP;

import cn.zentetec.woolapp.R;

/**
 * App-wide constants: ad slot ids, EventHub keys, web page addresses and app identity.
 * The nine hexId* slots that AdConfigManager switches between its two sets are not final.
 */
public class AppConstants {

    // EventHub keys. The tab marks are refreshed under one key, which the task list, the home
    // packet and the video reward publish when their state changes.
    public static final String notifSelectTab = "NotificationSelectTab";
    public static final String notifAdRefresh = "NotificationTabMarksChanged";
    public static final String notifRefresh = notifAdRefresh;
    public static final String notifRefreshPending = notifAdRefresh;
    public static final String rewardStateChanged = notifAdRefresh;

    // Web pages the app opens (served by the app's server, under the base URL api_base_url).
    public static final String privacyUrl = webPage("privacy.html");
    public static final String serviceUrl = webPage("service.html");
    public static final String withdrawUrl = webPage("withdraw_rule.html");
    public static final String inviteUrl = webPage("invite_rule.html");
    public static final String ruleUrl = webPage("exchange_rule.html");
    public static final String shareUrl = webPage("share.html");
    public static final String signKey = "5A3C9E17B2D4F608";

    // App identity
    public static final String appVersionName = "1.0.0";
    public static final String channelId = "1";
    public static final String appIdString = "90010";
    public static final long appIdLong = 90010001L;

    // Ad slots
    public static final String splashAdId = "A1C3E5F7092B4D6F";
    public static final String bannerAdId = "C3E5F7092B4D6F81";
    public static final String homeBannerAdId = "D4F6081A3C5E7A92";
    public static final String withdrawBannerAdId = "E5F7092B4D6F81A3";
    public static final String myBannerAdId = "F6081A3C5E7A92B4";
    public static final String myIconAdId1 = "0718293A4B5C6D71";
    public static final String myIconAdId2 = "0718293A4B5C6D72";
    public static final String myIconAdId3 = "0718293A4B5C6D73";
    public static final String myIconAdId4 = "0718293A4B5C6D74";
    public static final String myIconAdId5 = "0718293A4B5C6D75";
    public static final String myIconAdId6 = "0718293A4B5C6D76";
    public static final String myIconAdId7 = "0718293A4B5C6D77";
    public static final String myIconAdId8 = "0718293A4B5C6D78";
    public static final String streamAdId = "1829304A5B6C7D8E";
    public static final String newUserAdId = "29304A5B6C7D8E9F";
    public static final String getWoolAdId = "304A5B6C7D8E9FA0";
    public static final String getWoolSecondAdId = "4A5B6C7D8E9FA0B1";
    public static final String TASK_STREAM_AD_ID = "5B6C7D8E9FA0B1C2";
    public static final String TASK_BANNER_AD_ID = "6C7D8E9FA0B1C2D3";
    public static final String TASK_THREE_IMAGE_AD_ID = "7D8E9FA0B1C2D3E4";
    public static final String hexIdH = "8E9FA0B1C2D3E4F5";
    public static final String hexIdI = "9FA0B1C2D3E4F506";

    // Set by AdConfigManager from the server's ad switch.
    public static String hexIdLowerI;
    public static String hexIdJLower;
    public static String hexIdWLower;
    public static String hexIdXLower;
    public static String hexIdYLower;
    public static String hexIdVLower;
    public static String hexIdL;
    public static String hexIdJ;
    public static String hexIdK;

    private static String webPage(String name) {
        return WoolApplication.getAppContext().getString(R.string.api_base_url) + "web/" + name;
    }
}
