/*
 * Shows whether the user has a phone number and a WeChat account bound, and lets the user act on
 * each row. onResume calls refreshBindState, which reads UserInfoManager and sets the phoneBound
 * and weixinBound flags along with the row texts and colours; the click handlers branch on those
 * flags. An unbound WeChat row starts ShareSDK authorization and binds the returned identity
 * through bindAccount. A bound WeChat row opens ChangeBindWXInfoActivity, but only when a phone is
 * also bound.
 */
package cn.zentetec.woolapp.Main.User.Bind;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAccountBindActivity extends AppCompatActivity {

    /**
     * Both flags are set only by refreshBindState and stay false until the first onResume.
     */
    private boolean phoneBound;
    private boolean weixinBound;

    private FrameLayout phoneRow, weixinRow;
    private TextView phoneText, weixinText;

    /**
     * Only an unbound phone opens UserChangePhoneNumActivity; a bound one just gets a toast.
     * onResume refreshes the row after the user returns.
     */
    private void changePhone() {
        if (phoneBound) {
            ToastUtils.showCenterToast(this, "暂不支持更换手机号");
            return;
        }

        Intent intent = new Intent(this, UserChangePhoneNumActivity.class);
        this.startActivity(intent);
    }

    /**
     * Sends the WeChat identity with way set to 2. On success with a non-null body, the local user
     * data is updated and the rows are refreshed, and the toast is shown in either case. No
     * progress dialog is shown for this request.
     */
    private void submitWeixinBind(Map bindParams) {
        ApiClient.getInstance().request(ApiRequest.bindAccount(bindParams), new ApiResponseHandler.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    if (json != null) {
                        UserInfoManager userinfo = UserInfoManager.getInstance();
                        userinfo.updateFromJson(json);
                        refreshBindState();
                    }

                    ToastUtils.showCenterToast(UserAccountBindActivity.this, "");
                } catch (Exception ex) {
                    Log.e("bind success", "error");
                }
            }

            @Override
            public void onFailure(JSONObject json, int code, String message, Exception ex) {
                try {
                    // 需要特殊处理的错误码
                    if (code == 3038) {
                        int remaindays = json.optInt("remaindays");
                        message = "被解绑的微信号需" + remaindays + "天后才可绑定新账号";
                    }
                } catch (Exception ex2) {
                    LogUtil.logError(ex2.toString());
                }

                ToastUtils.showCenterToast(UserAccountBindActivity.this, message); // 显示errmsg
            }
        });
    }

    private void refreshBindState() {
        UserInfoManager userinfo = UserInfoManager.getInstance();

        // 手机号
        String phone = userinfo.getPhone();
        // The phone counts as bound only when TextUtil.isPhoneNumber accepts it, so a stored
        // number that fails that check shows as unbound.
        if (!TextUtil.isPhoneNumber(phone)) {
            phoneBound = false;
            phoneText.setText("");
            phoneText.setTextColor(getResources().getColor(R.color.colorGrayLight));
        } else {
            phoneBound = true;
            phoneText.setText(phone);
            phoneText.setTextColor(getResources().getColor(R.color.colorBlack333));
        }

        // 绑定微信
        String openId = userinfo.getOpenId();
        String wxname = userinfo.getWxName();

        // The WeChat binding is judged by the openid alone, while the row text comes from the
        // stored nickname.
        if (!TextUtil.isNotEmpty(openId)) {
            weixinBound = false;
            weixinText.setText("");
            weixinText.setTextColor(getResources().getColor(R.color.colorGrayLight));
        } else {
            weixinBound = true;
            weixinText.setText(wxname);
            weixinText.setTextColor(getResources().getColor(R.color.colorBlack333));
        }
    }

    private void initViews() {
        phoneRow = findViewById(R.id.phonerow);
        phoneRow.setOnClickListener((v) -> changePhone());

        weixinRow = findViewById(R.id.weixinrow);
        weixinRow.setOnClickListener((v) -> onWeixinRowClick());

        phoneText = findViewById(R.id.phonerow_text);
        weixinText = findViewById(R.id.weixinrow_text);
    }

    private void onWeixinRowClick() {
        // A bound WeChat account can be changed only when a phone is also bound, because
        // ChangeBindWXInfoActivity verifies with a code sent to that phone.
        if (weixinBound) {
            if (phoneBound) {
                Intent intent = new Intent(this, ChangeBindWXInfoActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showCenterToast(this, "");
            }

            return;
        }

        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (!plat.isClientValid()) {
            ToastUtils.showCenterToast(this, "");
            return;
        }

        // Clears any cached authorization first, as in ChangeBindWXInfoActivity, so the user has
        // to authorize again.
        plat.removeAccount(true);
        plat.SSOSetting(false);

        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                try {
                    String openid = (String) hashMap.get("openid");
                    String unionid = (String) hashMap.get("unionid");
                    String wxname = (String) hashMap.get("nickname");

                    Map<String, String> weixinParams = new HashMap<>();
                    weixinParams.put("way", "2");
                    weixinParams.put("openid", openid);
                    weixinParams.put("unionid", unionid);
                    weixinParams.put("wxname", wxname);

                    // Called directly from the listener, unlike ChangeBindWXInfoActivity, which
                    // posts to the main looper. Here it only starts the request, and
                    // refreshBindState runs later in that request's callback.
                    submitWeixinBind(weixinParams);
                } catch (Exception e) {
                    Log.e(">>>>>bind-wx", "complete");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showCenterToast(UserAccountBindActivity.this, "");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showCenterToast(UserAccountBindActivity.this, "");
            }
        });

        plat.showUser(null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_useraccountbind);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing in onResume also updates the rows after returning from the change-phone or
        // change-WeChat screens.
        refreshBindState();
    }
}
