/*
 * Runs the phone-verified flow for changing the WeChat account bound to the user. The timer button
 * requests a verification code for the stored phone. The first submit button sends that code to
 * unbind WeChat and then clears the local binding. The second checks the code and phone, has
 * ShareSDK authorize a WeChat account, and posts the new openid, unionid and nickname together
 * with the code to rebind. Every network call shows a ProgressHud that its callbacks dismiss, and
 * the phone always comes from UserInfoManager, never from user input.
 */
package cn.zentetec.woolapp.Main.User.Bind;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.Common.CustomView.CMTimerButton;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeBindWXInfoActivity extends AppCompatActivity {

    private CMTimerButton tbtn_time;
    private EditText edit_code;
    private Button btn_submit1, btn_submit2;

    /**
     * Checks only that a code was typed and that the stored phone is valid. The code is not sent
     * anywhere until submitBind runs after WeChat authorization succeeds.
     */
    private void validateAndAuthorize() {
        try {
            String verifycode = edit_code.getText().toString();
            if (verifycode.isEmpty()) {
                ToastUtils.showCenterToast(this, "");
                return;
            }

            String phone = UserInfoManager.getInstance().getPhone();
            if (!TextUtil.isPhoneNumber(phone)) {
                ToastUtils.showCenterToast(this, "手机号不正确");
                return;
            }

            authorizeWeChat();
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    /**
     * Receives the map built in authorizeWeChat and adds the phone and code to it, so one map
     * carries both the WeChat identity and the verification. The code is read again from the field
     * at this point, not taken from the earlier check in validateAndAuthorize.
     */
    private void submitBind(HashMap weixinParams) {
        final String verifycode = edit_code.getText().toString();
        final String phone = UserInfoManager.getInstance().getPhone();

        // The hud is dismissed in the finally block of onSuccess and at the end of onFailure, so
        // it closes on either outcome.
        ProgressHud hud = new ProgressHud(this);
        hud.show();

        weixinParams.put("", phone);
        weixinParams.put("verify", verifycode);

        ApiClient.getInstance().request(ApiRequest.exbindWx(weixinParams), new ApiResponseHandler.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // 修改本地数据
                    UserInfoManager userinfo = UserInfoManager.getInstance();
                    // finish runs only if updateFromJson does not throw. Otherwise the screen
                    // stays open and the error is logged.
                    userinfo.updateFromJson(json);

                    ToastUtils.showCenterToast(ChangeBindWXInfoActivity.this, "");
                    ChangeBindWXInfoActivity.this.finish();
                } catch (Exception ex) {
                    LogUtil.logError(ex.toString());
                } finally {
                    hud.dismiss();
                }
            }

            @Override
            public void onFailure(JSONObject json, int code, String message, Exception ex) {
                try {
                    // 需要特殊处理的错误码
                    if (code == 3038) {
                        int remaindays = json.optInt("remaindays");
                        message = "被解绑的微信号需" + remaindays + "天后才可创建新账号";
                    }
                } catch (Exception ex2) {
                    LogUtil.logError(ex2.toString());
                }

                ToastUtils.showCenterToast(ChangeBindWXInfoActivity.this, message); // 显示errmsg
                hud.dismiss();
            }
        });
    }

    private void authorizeWeChat() {
        // Authorization goes through ShareSDK's WeChat platform, and the flow stops with a toast
        // when isClientValid reports no usable client.
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (!plat.isClientValid()) {
            ToastUtils.showCenterToast(this, "");
            return;
        }

        // removeAccount(true) drops any cached authorization, so showUser asks again instead of
        // returning an earlier account.
        plat.removeAccount(true);
        plat.SSOSetting(false);

        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                try {
                    // The values are cast straight to String. A non-String value throws
                    // ClassCastException, which the catch logs, and the bind never starts.
                    String openid = (String) hashMap.get("openid");
                    String unionid = (String) hashMap.get("unionid");
                    String wxname = (String) hashMap.get("nickname");

                    HashMap<String, String> weixinParams = new HashMap<>();
                    weixinParams.put("openid", openid);
                    weixinParams.put("unionid", unionid);
                    weixinParams.put("wxname", wxname);

                    // The listener may run off the main thread. submitBind creates a dialog and
                    // reads the EditText, so it is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> submitBind(weixinParams));
                } catch (Exception ex) {
                    Log.e(">>>>>login-wx", "complete");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showCenterToast(ChangeBindWXInfoActivity.this, "");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showCenterToast(ChangeBindWXInfoActivity.this, "");
            }
        });

        // showUser starts the authorization, and its result arrives in the listener set above, so
        // the listener must be registered first.
        plat.showUser(null);
    }

    /**
     * initViews turns the button's auto countdown off, so the countdown starts here only in
     * onSuccess, once the server has accepted the request for the stored phone.
     */
    private void sendVerifyCode() {
        try {
            // 验证手机号码是否合法
            final String phone = UserInfoManager.getInstance().getPhone();
            if (!TextUtil.isPhoneNumber(phone)) // 手机号码不合法
            {
                ToastUtils.showCenterToast(this, "手机号不正确");
                return;
            }

            // 下一步是与后台交互，需要显示滚动条
            ProgressHud hud = new ProgressHud(this);
            hud.show();

            // The double-brace initializer builds an anonymous HashMap subclass and fills it in
            // its instance initializer. That subclass captures phone and the enclosing activity.
            ApiClient.getInstance().request(ApiRequest.verify(new HashMap<String, String>() {{
                put("", "3");
                put("", phone);
            }}), new ApiResponseHandler.Callback() {
                @Override
                public void onSuccess(JSONObject json) {
                    ToastUtils.showCenterToast(ChangeBindWXInfoActivity.this, "验证码发送成功");
                    hud.dismiss();
                    // 启动验证码倒计时
                    tbtn_time.startCountDown();
                }

                @Override
                public void onFailure(JSONObject json, int code, String message, Exception ex) {
                    ToastUtils.showCenterToast(ChangeBindWXInfoActivity.this, message);
                    hud.dismiss();
                }
            });
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    private void initViews() {
        tbtn_time = findViewById(R.id.changewx_button_time);
        tbtn_time.setAutoCountDown(false);
        tbtn_time.setOnClickListener((v) -> sendVerifyCode());

        // Both submit paths share one code field: submit1 unbinds through verifyCode, and submit2
        // rebinds through validateAndAuthorize.
        btn_submit1 = findViewById(R.id.changewx_submit1);
        btn_submit1.setOnClickListener((v) -> verifyCode());

        btn_submit2 = findViewById(R.id.changewx_submit2);
        btn_submit2.setOnClickListener((v) -> validateAndAuthorize()); // 校验手机及验证码是否填写

        edit_code = findViewById(R.id.changewx_edit_code);
    }

    /**
     * Validates the same way as validateAndAuthorize, then calls unbindWx with the phone and code.
     * On success it clears the local WeChat binding and saves it before closing the screen.
     */
    private void verifyCode() {
        try {
            String verifycode = edit_code.getText().toString();
            if (verifycode.isEmpty()) {
                ToastUtils.showCenterToast(this, "");
                return;
            }

            String phone = UserInfoManager.getInstance().getPhone();
            if (!TextUtil.isPhoneNumber(phone)) // 手机号码不合法
            {
                ToastUtils.showCenterToast(this, "手机号不正确");
                return;
            }

            ProgressHud hud = new ProgressHud(this);
            hud.show();

            Map<String, String> params = new HashMap<>();
            params.put("", phone);
            params.put("verify", verifycode);

            ApiClient.getInstance().request(ApiRequest.unbindWx(params), new ApiResponseHandler.Callback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // 修改本地数据
                        UserInfoManager userinfo = UserInfoManager.getInstance();
                        // The local binding is cleared only after the server accepts the unbind.
                        // finish is skipped if either call throws.
                        userinfo.clearWxBinding();
                        userinfo.saveCache(); // 保存

                        ToastUtils.showCenterToast(ChangeBindWXInfoActivity.this, "");
                        ChangeBindWXInfoActivity.this.finish();
                    } catch (Exception ex) {
                        LogUtil.logError(ex.toString());
                    } finally {
                        hud.dismiss();
                    }
                }

                @Override
                public void onFailure(JSONObject json, int code, String message, Exception ex) {
                    ToastUtils.showCenterToast(ChangeBindWXInfoActivity.this, message); // 显示errmsg
                    hud.dismiss();
                }
            });
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_changebindwx);

        initViews();
    }
}
