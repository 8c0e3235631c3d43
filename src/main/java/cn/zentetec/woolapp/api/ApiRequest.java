/*
 * Builds the URL string of each server call: every public method passes a fixed call name and an
 * optional parameter map to build, which URL-encodes the parameters into the query. It then adds
 * the session's uid and token, read from UserInfoManager when the URL is built. No request is sent
 * here. A URL built before login carries no credentials, and one built earlier stays valid only as
 * long as that session's token.
 */
package cn.zentetec.woolapp.api;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.zentetec.woolapp.APP.WoolApplication;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;

/**
 * URL builders of the app's server calls: base URL (string resource api_base_url) + "api/" +
 * the call's name, with the given parameters and the logged-in user's uid and token as the
 * query. Bodies of POST calls are sent by ApiClient, not put in the URL.
 */
public class ApiRequest {

    /**
     * Joins base URL, call name and encoded query; an empty query leaves the URL with no '?' at
     * all.
     */
    private static String build(String name, Map<String, String> params) {
        // Insertion order is kept, so parameters appear in the caller's iteration order, followed
        // by uid and token; a caller key named "uid" or "token" is overwritten by the session
        // value but keeps its earlier position.
        Map<Object, Object> query = new LinkedHashMap<>();
        if (params != null) {
            query.putAll(params);
        }
        UserInfoManager user = UserInfoManager.getInstance();
        // Without a login only the caller's parameters are sent, which is the state in which login
        // and similar calls are made.
        if (user.isLoggedIn()) {
            query.put("uid", user.getUserId());
            query.put("token", user.getToken());
        }
        // "api/" is appended with no separator, so a base of "B/" gives "B/api/login"; the
        // resource value must end in '/'.
        StringBuilder url = new StringBuilder(WoolApplication.getAppContext().getString(R.string.api_base_url));
        url.append("api/").append(name);
        // The first written pair gets '?', each later one '&'; with params {type=1}, uid 5 and
        // token t the result is "B/api/getCategoryInfo?type=1&uid=5&token=t".
        char sep = '?';
        for (Map.Entry<Object, Object> e : query.entrySet()) {
            // A null key or value drops the whole pair instead of writing "null", and the
            // separator is not advanced, so no stray '&' is left.
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            // Key and value are encoded separately, so '=' or '&' inside a value cannot split the
            // pair; URLEncoder uses form encoding, turning a space into '+'.
            url.append(sep).append(encode(String.valueOf(e.getKey()))).append('=').append(encode(String.valueOf(e.getValue())));
            sep = '&';
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            // Every Java runtime must support UTF-8, so the unencoded fallback below is not
            // expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // item is the POST body.
    public static String addCategory(JSONObject item) {
        // Only credentials go in the query.
        return build("addCategory", null);
    }

    public static String bindAccount(Map<String, String> params) {
        return build("bindAccount", params);
    }

    public static String dailymarkInvolve(Map<String, String> params) {
        return build("dailymarkInvolve", params);
    }

    public static String dailymarkReceive() {
        return build("dailymarkReceive", null);
    }

    public static String delCategory(Map<String, String> params) {
        return build("delCategory", params);
    }

    // items is the POST body.
    public static String editCategory(JSONArray items) {
        return build("editCategory", null);
    }

    public static String exbindWx(Map<String, String> params) {
        return build("exbindWx", params);
    }

    public static String exchange(Map<String, String> params) {
        return build("exchange", params);
    }

    public static String exchangeList() {
        return build("exchangeList", null);
    }

    public static String exchangeRecordList() {
        return build("exchangeRecordList", null);
    }

    public static String getAdConfig() {
        return build("getAdConfig", null);
    }

    public static String getAppConfig() {
        return build("getAppConfig", null);
    }

    public static String getBudgetInfo() {
        return build("getBudgetInfo", null);
    }

    public static String getCategoryInfo(Map<String, String> params) {
        return build("getCategoryInfo", params);
    }

    public static String getDailymarkInfo() {
        return build("getDailymarkInfo", null);
    }

    public static String getDrawInfo() {
        return build("getDrawInfo", null);
    }

    public static String getHtaskInfo(Map<String, String> params) {
        return build("getHtaskInfo", params);
    }

    public static String getHtaskList() {
        return build("getHtaskList", null);
    }

    public static String getHtaskPickup(Map<String, String> params) {
        return build("getHtaskPickup", params);
    }

    public static String getInviteInfo() {
        return build("getInviteInfo", null);
    }

    public static String getMonthDetail(Map<String, String> params) {
        return build("getMonthDetail", params);
    }

    public static String getRedInfo() {
        return build("getRedInfo", null);
    }

    public static String getTaskList() {
        return build("getTaskList", null);
    }

    public static String getTaskReceiveId(Map<String, String> params) {
        return build("getTaskReceiveId", params);
    }

    public static String getUserHtaskList() {
        return build("getUserHtaskList", null);
    }

    public static String getUserInfo(Map<String, String> params) {
        return build("getUserInfo", params);
    }

    public static String getVideoboxProgress() {
        return build("getVideoboxProgress", null);
    }

    public static String getWithdrawConfig() {
        return build("getWithdrawConfig", null);
    }

    // data is the POST body.
    public static String htaskComplete(Map<String, String> params, Map data) {
        // Only params reach the query string; data is not read here.
        return build("htaskComplete", params);
    }

    public static String htaskUploadPic(Map<String, String> params) {
        return build("htaskUploadPic", params);
    }

    public static String invitedByUser(Map<String, String> params) {
        return build("invitedByUser", params);
    }

    /**
     * A logged-in session also adds its current uid and token to this URL, after the given
     * parameters.
     */
    public static String login(Map<String, String> params) {
        return build("login", params);
    }

    public static String luckDraw() {
        return build("luckDraw", null);
    }

    public static String myExchangeList(Map<String, String> params) {
        return build("myExchangeList", params);
    }

    public static String orderModify(Map<String, String> params) {
        return build("orderModify", params);
    }

    public static String paymentList(Map<String, String> params) {
        return build("paymentList", params);
    }

    public static String receiveInviteReward() {
        return build("receiveInviteReward", null);
    }

    public static String receiveRed() {
        return build("receiveRed", null);
    }

    public static String receiveRedDouble(Map<String, String> params) {
        return build("receiveRedDouble", params);
    }

    public static String receiveTaskReward(Map<String, String> params) {
        return build("receiveTaskReward", params);
    }

    // record is the POST body.
    public static String recordManage(Map<String, String> params, JSONObject record) {
        // Only params and the session credentials reach the query string; record is not read here.
        return build("recordManage", params);
    }

    public static String redVideoCd() {
        return build("redVideoCd", null);
    }

    public static String setBudgetInfo(Map<String, String> params) {
        return build("setBudgetInfo", params);
    }

    public static String setUserInfo(Map<String, String> params) {
        return build("setUserInfo", params);
    }

    public static String taskReport(Map<String, String> params) {
        return build("taskReport", params);
    }

    public static String unbindWx(Map<String, String> params) {
        return build("unbindWx", params);
    }

    public static String verify(Map<String, String> params) {
        return build("verify", params);
    }

    public static String videoReport(Map<String, String> params) {
        return build("videoReport", params);
    }

    public static String withdrawList() {
        // With no parameters the query holds only uid and token, or nothing when logged out.
        return build("withdrawList", null);
    }

    /**
     * The caller's parameters, such as any amount, travel in the query string, encoded like every
     * other call's.
     */
    public static String withdrawWx(Map<String, String> params) {
        return build("withdrawWx", params);
    }
}
