/*
 * Drives the app's own client and manager singletons against the stub server that AppTestSupport
 * exposes as server, then checks what both sides hold. Every network step goes through request,
 * which hands a fresh Result to ApiClient and waits for a callback, so each helper returns a
 * finished outcome. Login needs its steps in order: request a code for a number, read back the
 * code the server stored, then log in. The user manager is filled from that answer before any
 * signed refresh.
 */
package cn.zentetec.woolapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.AppTestSupport;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.api.ApiRequest;
import server.User;

/** Phone login, a refused code and the server's app and ad config, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class AccountConfigServerTest extends AppTestSupport {

    /** The outcome of one call: data on success, or the failure's code and data. */
    static class Result implements ApiResponseHandler.Callback2 {
        /**
         * Both callbacks set this, so waiting on it covers success and failure alike; ok is set
         * only by onSuccess and stays false after an error.
         */
        boolean done;
        boolean ok;
        JSONObject data;
        int code;

        @Override
        public void onSuccess(JSONObject data) {
            this.done = true;
            this.ok = true;
            this.data = data;
        }

        /**
         * On failure, data still carries the server's body, and the refusal's msg field is read
         * from it.
         */
        @Override
        public void onError(JSONObject data, int code, String msg, Exception e) {
            this.done = true;
            this.data = data;
            this.code = code;
        }
    }

    private static Result request(String url) {
        Result result = new Result();
        // The call answers asynchronously; the wait below ends only once a callback has run, so
        // callers can read the fields directly.
        ApiClient.getInstance2().request(url, result);
        idleUntil("server answer", () -> result.done);
        return result;
    }

    private static Result sendCode(String tel) {
        return request(ApiRequest.verify(params("t", "1", "tel", tel)));
    }

    private static Result login(String tel, String code) {
        return request(ApiRequest.login(params("way", "1", "tel", tel, "verify", code)));
    }

    @Test
    public void phoneLoginStoresUserAndSignsLaterCalls() throws Exception {
        String tel = "13800001111";
        assertTrue(sendCode(tel).ok);
        // The code is read from the server's state for that number instead of being received by
        // the phone.
        Result login = login(tel, server.state().codes.get(tel));
        assertTrue(login.ok);

        UserInfoManager users = UserInfoManager.getInstance();
        users.updateFromJson(login.data);
        assertTrue(users.isLoggedIn());
        assertTrue(users.isNewUser());
        User onServer = server.state().userByTel(tel);
        assertEquals(onServer.uid, users.getUserId());

        // getUserInfo carries uid and token, so the server's coins reach the app.
        onServer.addCoins(3200, "任务奖励");
        Result refreshed = new Result();
        users.fetchUserInfo(refreshed);
        idleUntil("user info", () -> refreshed.done);
        assertTrue(refreshed.ok);
        // The 3200 coins added on the server reach the app's balance only through this refresh,
        // which also ends the new-user flag checked next.
        assertEquals(3200L, (long) users.getYmCoin());
        assertFalse(users.isNewUser());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String tel = "13800002222";
        assertTrue(sendCode(tel).ok);
        String code = server.state().codes.get(tel);
        // Picks a code that can never match: if the issued code is "000000" it sends "111111",
        // otherwise "000000".
        Result login = login(tel, code.equals("000000") ? "111111" : "000000");

        assertFalse(login.ok);
        assertEquals(3002, login.code);
        assertEquals("验证码错误", login.data.optString("msg"));
        assertFalse(UserInfoManager.getInstance().isLoggedIn());
        // A refused login must create no account on the server.
        assertEquals(null, server.state().userByTel(tel));
    }

    @Test
    public void configsHoldWhatTheServerSent() throws Exception {
        server.state().appConfig.put("app_version", "2.1.0").put("coin_validtime", 12);
        server.state().adConfig.getJSONObject(27).put("isshow", 0); // ad028: the ad switch

        AppConfig.getInstance().fetchConfig();
        AdConfigManager.getInstance().fetchAds();
        // Both fetches run asynchronously, so the wait holds until the server's version and the ad
        // setting have both arrived.
        idleUntil("configs", () -> "2.1.0".equals(AppConfig.getInstance().getAppVersion())
                && AdConfigManager.getInstance().isAdEnabled());

        assertEquals(12, AppConfig.getInstance().getCoinValidTime());
        // The reward type and the ad002 entry below come from the server's default config, which
        // this test leaves unchanged.
        assertEquals(AppConfig.WLRewardType.RewardVerify, AppConfig.getInstance().getRewardType());
        AdConfigManager.AdItem lucky = AdConfigManager.getInstance().findAd("ad002");
        assertNotNull(lucky);
        assertEquals(30, lucky.getJumpTo());
        assertEquals("40D84CF2E8EEE92D", AppConstants.hexIdVLower);
    }
}
