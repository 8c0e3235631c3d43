/*
 * Holds the signed-in user's profile, token and coin balances in memory, backed by a merged JSON
 * object that is cached under one key. At creation the cached JSON is parsed into the fields. Each
 * server response from fetchUserInfo or updateUserInfo goes through updateFromJson, which merges
 * it into that object, reparses every field, rewrites the cache from the fields and publishes
 * NotificationUserInfoChanged. Local coin changes made through addYmCoin last only until the next
 * parse. logout clears the identity and the related caches of other managers.
 */
package cn.zentetec.woolapp.Manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import cn.zentetec.woolapp.Main.Accounts.Home.adapter.AccHomeMonthCache;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.category.CategoryManager;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.util.TextUtil;

public class UserInfoManager {

    private static volatile UserInfoManager instance;

    private String iconUrl;
    private String token;
    private String sourceTag;
    private String userId;
    private String nickname;
    private String wxName;
    private String openId;
    /**
     * ymCoin and ymCoinAll both move with addYmCoin, but todayYmCoin only grows, because negative
     * amounts skip it.
     */
    private long ymCoin;
    private long ymCoinAll;
    private long todayYmCoin;

    private String regTime;
    private String phone;
    private String invitedByUid;
    private String invitedTime;
    private String inviteCode;
    private String noviceEndAt;
    private boolean isWithdraw;
    private boolean involvedMark;
    private boolean cateInited;
    private boolean withdrawLimit;
    private boolean newUser;


    private boolean busy;
    private boolean requesting;
    private UserInfoManager() {
        userJson = loadCache();
        parseUser(userJson);
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    /**
     * For example, with ymCoin 100 and todayYmCoin 20, adding -30 gives ymCoin 70 and leaves
     * todayYmCoin at 20, while adding 30 gives 130 and 50. Nothing is saved here; saveCache
     * persists the result.
     */
    public void addYmCoin(long value){
        ymCoin +=  value;
        ymCoinAll += value;
        if(value > 0) {
            todayYmCoin += value;
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setBusy(boolean b) {
        busy = b;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setYmCoin(long ymCoin) {
        this.ymCoin = ymCoin;
    }

    /**
     * parseUser sets this together with ymCoin, and addYmCoin leaves it alone, so ymCoin minus
     * this value is the change made locally since the last parse.
     */
    private long ymCoinBase;
    public long getYmCoinBase(){
        return ymCoinBase;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getWxName() {
        return wxName;
    }

    public Long getYmCoin() {
        return ymCoin;
    }

    public long getYmCoinAll() {
        return ymCoinAll;
    }

    public long getTodayYmCoin() {
        return todayYmCoin;
    }

    public boolean isCateInited() {
        return cateInited;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isWithdrawLimit() {
        return withdrawLimit;
    }

    /**
     * Based on userId alone; parseUser reads a missing uid as an empty string, which counts as
     * logged out here.
     */
    public boolean isLoggedIn() {
        return TextUtil.isNotEmpty(getUserId());
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isWithdraw() {
        return isWithdraw;
    }

    /**
     * Returns null when nothing non-empty is stored or parsing fails, and the constructor then
     * leaves every field at its default.
     */
    private JSONObject loadCache() {
        try {
            String jsonString = (String) PersistentCache.getInstance().get("User_Info_Cache_Key");
            if (TextUtil.isNotEmpty(jsonString)) {
                JSONObject o = new JSONObject(jsonString);
                return o;
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return null;
    }

    public void logout() {

        // Acts only when both the merged object and a user id exist, so a second call does
        // nothing. Other fields, such as token, stay in memory until the next parse.
        if(userJson != null && userId != null) {
            userJson = null;
            userId = null;
            clearCache();
            // The month cache and category state are reset before the event is published, so
            // listeners of NotificationLoginStateChanged already see them cleared.
            AccHomeMonthCache.getInstance().clearCache();
            CategoryManager.getInstance().reset();
            EventHub.getInstance().publish("NotificationLoginStateChanged", (Object) null);
        }
    }

    public void refreshUserInfo() {
        fetchUserInfo(null);
    }

    private void clearCache() {
        try {
            // Writes an empty string instead of removing the key; loadCache's emptiness check then
            // finds no stored user.
            PersistentCache.getInstance().put("User_Info_Cache_Key", "");
            PersistentCache.getInstance().save();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }
    private JSONObject userJson;
    /**
     * Rebuilds the cached JSON from the fields, not from the merged object, so only the keys
     * written here survive a restart. Null strings are left out, the numbers are always written,
     * and flags are stored as 1 or 0 to match parseUser's == 1 checks.
     */
    public void saveCache() {
        try {

            JSONObject obj = new JSONObject();
            if (userId != null) {
                obj.put("uid", userId);
            }
            if (nickname != null) {
                obj.put("nickname", nickname);
            }
            if (iconUrl != null) {
                obj.put("iconurl", iconUrl);
            }
            if (token != null) {
                obj.put("token", token);
            }
            if (phone != null) {
                obj.put("tel", phone);
            }
            if (wxName != null) {
                obj.put("wxname", wxName);
            }
            if (openId != null) {
                obj.put("openid", openId);
            }
            obj.put("ymcoin", ymCoin);
            obj.put("ymcoinall", ymCoinAll);
            obj.put("today_ymcoin", todayYmCoin);

            if (invitedByUid != null) {
                obj.put("invited_by_uid", invitedByUid);
            }
            if (invitedTime != null) {
                obj.put("invited_time", invitedTime);
            }
            if (inviteCode != null) {
                obj.put("invite_code", inviteCode);
            }

            obj.put("is_involved_mark", involvedMark ? 1 : 0);
            obj.put("is_withdraw", isWithdraw ? 1 : 0);
            obj.put("is_withdraw_limit", withdrawLimit ? 1 : 0);

            int cateInited0 = cateInited  ? 1 : 0;
            obj.put("is_cate_inited", cateInited0);

            if(regTime != null){
                obj.put("regtime", regTime);
            }
            if(noviceEndAt != null){
                obj.put("novice_endat", noviceEndAt);
            }



            String json = obj.toString();

            PersistentCache.getInstance().put("User_Info_Cache_Key", json);
            PersistentCache.getInstance().save();
        } catch (Exception e) {
            Log.e("UserInfoManager", "saveUserInfo");
        }
    }

    // 清除微信
    public void clearWxBinding() {
        // Changes memory only. The cache keeps the binding until saveCache runs, and the merged
        // object still holds wxname and openid, so the next updateFromJson restores them unless
        // the response overrides them.
        this.wxName = null;
        this.openId = null;
    }


    /**
     * Copies every key of json into json0, overwriting duplicates, and returns json0. For example,
     * {"uid":"7","ymcoin":10} merged with {"ymcoin":25} gives {"uid":"7","ymcoin":25}. Without
     * json0 the new object itself becomes the base, and a null json leaves json0 unchanged.
     */
    private JSONObject mergeJson(JSONObject json0,JSONObject json) {

        if(json0 == null){
            return json;
        }
        try {

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                json0.put(key, value);
            }

        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return json0;
    }

    /**
     * Merge, parse and save run in this order so the cache reflects the merged state; parsing
     * resets ymCoin and ymCoinBase to the merged ymcoin, which drops any local addYmCoin changes.
     */
    public void updateFromJson(JSONObject json) {
        try {
            userJson = mergeJson(userJson,json);
            parseUser(userJson);
            saveCache();
            EventHub.getInstance().publish("NotificationUserInfoChanged", (Object) null);
        } catch (Exception e) {
            Log.e(">>>>>user_info", "update");
        }
    }

    private void parseUser(JSONObject json) {
        if(json == null){
            return ;
        }
        try {
            userId = json.optString("uid");
            nickname = json.optString("nickname");
            iconUrl = json.optString("iconurl");
            token = json.optString("token");
            phone = json.optString("tel");
            wxName = json.optString("wxname");
            openId = json.optString("openid");

            // Missing numbers read as 0 and missing strings as empty strings, so after a parse no
            // string field is null.
            ymCoinBase = ymCoin = json.optLong("ymcoin");
            ymCoinAll = json.optLong("ymcoinall");
            todayYmCoin =json.optLong("today_ymcoin") ;

            invitedByUid = json.optString("invited_by_uid");
            invitedTime = json.optString("invited_time");
            inviteCode = json.optString("invite_code");
            involvedMark = json.optInt("is_involved_mark") == 1;
            isWithdraw = json.optInt("is_withdraw") == 1;
            withdrawLimit = json.optInt("is_withdraw_limit") == 1;
            cateInited = json.optInt("is_cate_inited") == 1;
            regTime = json.optString("regtime");
            noviceEndAt = json.optString("novice_endat");
            // saveCache does not write is_newuser, so when the fields are restored from cache this
            // flag reads false.
            newUser = json.optBoolean("is_newuser",false);

        } catch (Exception e) {
            Log.e("UserInfoManager", "resolve");
        }
    }

    // net

    public void fetchUserInfo(ApiResponseHandler.Callback2 callback) {
        // Fails at once with code 6 when no user id is set, without making a network call.
        if (userId == null) {
            if (callback != null) {
                callback.onFailure(null,6, "uid不存在",null);
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);

        String url = ApiRequest.getUserInfo(params);
        ApiClient.getInstance2().get2(url, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                requesting = false;
                // The whole response is merged in before the caller's callback runs, so the caller
                // can already read the updated getters.
                updateFromJson(response);
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(JSONObject errorData, int code, String message, Exception e) {
                requesting = false;
                if (callback != null) {
                    callback.onFailure(errorData, code, message, e);
                }
            }
        });
    }

    public void updateUserInfo(Map<String, String> updates, UserInfoCallback callback) {
        // A missing user id or a null map reports failure through the callback without sending a
        // request.
        if (userId == null || updates == null) {
            if (callback != null) {
                callback.onFailure("参数错误");
            }
            return;
        }

        // The same map builds the URL and is posted as the body. On success the response is
        // merged, not the submitted map, so fields the server does not echo back keep their old
        // local values.
        String url = ApiRequest.setUserInfo(updates);
        ApiClient.getInstance2().postMap(url, updates, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {

                // 更新本地数据
                updateFromJson(response);

                // 回调成功
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onFailure(JSONObject errorData, int code, String message, Exception e) {
                // Only the message reaches UserInfoCallback; the code and the error body are
                // dropped.
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }

    /**
     * A simpler callback for updateUserInfo, carrying only success or a message.
     */
    public interface UserInfoCallback {
        void onSuccess();
        void onFailure(String error);
    }
}
