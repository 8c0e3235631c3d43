/*
 * Runs the login screen, which offers WeChat authorization or a phone number with an SMS code, and
 * the bottom switch button toggles between the two layouts. Every submit click first passes
 * checkPermissions, then builds a parameter map whose "way" value tells the server which method is
 * used, and hands it to login. On success, login stores the phone in PersistentCache, updates
 * UserInfoManager and tells the registered LoginCallback. The field lastPhone is shared by the
 * text watcher, isMaskedMatch, sendCode and submitCodeLogin, so that a masked number shown in the
 * phone field still sends the full cached number.
 */
package cn.zentetec.woolapp.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.jalvonex.afclick.AFClick;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Common.CustomView.CMTimerButton;
import cn.zentetec.woolapp.Main.Common.CustomView.CMToolbar;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.Web.WebActivity;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.Manager.ActivityAdManager;
import cn.zentetec.woolapp.Manager.AgreementManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.util.TextUtil;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, TextUtil.SpanClickListener{


    /**
     * Key under which PersistentCache keeps the phone of the last SMS login, or an empty string
     * after a WeChat login.
     */
    private static String LAST_PHONE_KEY = "kKeyLastLoginPhone";
    private LinearLayout wxLoginLayout;
    private LinearLayout codeLoginLayout;
    private TextView phoneEdit;
    private TextView codeEdit;
    private Button codeSubmit;
    private Button wxSubmit;
    private ImageButton switchButton;
    private TextView switchTitle;
    private CMTimerButton codeTimerButton;
    private CMToolbar toolbar;
    /**
     * True while the WeChat layout is visible; onClick flips it through switchLoginMode.
     */
    private boolean wxLoginShown;
    private LoginCallback listener;
    /**
     * Full cached phone number, while the field may show only its masked form; cleared once the
     * user deletes from the masked text.
     */
    private String lastPhone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        AgreementManager.checkVersion((MainActivity) getActivity(), AppConstants.appVersionName);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        bindListeners();

        // A missing or unreadable cached number is caught and logged, and the phone field is left
        // as inflated.
        try {
            lastPhone = (String) PersistentCache.getInstance().get(LAST_PHONE_KEY);
            phoneEdit.setText(TextUtil.maskPhoneNumber(lastPhone));
        } catch (Exception e) {
            LogUtil.logError("login phone set default error");
        }
    }


    private void initViews(View view) {
        toolbar = view.findViewById(R.id.ff_lg_toolbar);

        wxLoginLayout = view.findViewById(R.id.ff_lg_wx_login);
        wxSubmit = (Button) view.findViewById(R.id.ff_lg_wx_submit);

        codeLoginLayout = view.findViewById(R.id.ff_lg_code_login);
        phoneEdit = (TextView) view.findViewById(R.id.ff_lg_code_edit_phone);
        codeEdit = (TextView) view.findViewById(R.id.ff_lg_code_edit_num);
        codeSubmit = (Button) view.findViewById(R.id.ff_lg_code_submit);
        codeTimerButton = view.findViewById(R.id.ff_lg_code_button_time);
        // The countdown is started by hand in sendCode, and only after the server accepts the
        // request, so a failed send leaves the button usable.
        codeTimerButton.setAutoCountDown(false);


        TextView agreementView = view.findViewById(R.id.ff_lg_bottom_agreement);

        List<String> arr = new ArrayList<>();
        arr.add(getResources().getString(R.string.agreement_agr1));
        arr.add(getResources().getString(R.string.agreement_agr2));

        // The two agreement titles are passed in this order, so span index 0 is the first title
        // and index 1 the second, which is the mapping that onSpanClick relies on.
        String text = String.format("登录即表示同意%s和%s", arr.get(0), arr.get(1));
        agreementView.setText(TextUtil.buildClickableText(text, arr, this));
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setHighlightColor(Color.TRANSPARENT);

        switchButton = view.findViewById(R.id.ff_lg_bottom_button);
        switchTitle = view.findViewById(R.id.ff_lg_bottom_title);

        // The screen always opens in WeChat mode.
        switchLoginMode(true);
    }

    /**
     * Shows one layout and hides the other, and sets the toolbar title and switch label so the
     * button always names the mode it would switch to.
     */
    private void switchLoginMode(Boolean wx) {
        wxLoginShown = wx;
        if (wxLoginShown) {
            toolbar.setTitleText(getString(R.string.login_title_wx));
            codeLoginLayout.setVisibility(View.GONE);
            wxLoginLayout.setVisibility(View.VISIBLE);
            switchButton.setBackgroundResource(R.mipmap.login_switch_phone);
            switchTitle.setText(getString(R.string.login_title_phone));
        } else {
            toolbar.setTitleText(getString(R.string.login_title_phone));
            codeLoginLayout.setVisibility(View.VISIBLE);
            wxLoginLayout.setVisibility(View.GONE);
            switchButton.setBackgroundResource(R.mipmap.login_switch_wx);
            switchTitle.setText(getString(R.string.login_title_wx));
        }
    }

    /**
     * type 1 marks an SMS login whose "tel" is cached for the next launch; any other type caches
     * an empty string. The progress HUD is dismissed in both callbacks.
     */
    private void login(Map<String, String> params, int type) {
        ProgressHud hud = new ProgressHud(getActivity());
        hud.show();

        ApiClient.getInstance2().request(ApiRequest.login(params), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {

                        //登录成功之后保存手机号信息
                        try {
                            // An empty value after a WeChat login means the phone field starts
                            // blank next time.
                            if (1 == type) {
                                lastPhone = params.get("tel");
                            } else {
                                lastPhone = "";
                            }

                            PersistentCache.getInstance().put(LAST_PHONE_KEY, lastPhone);
                            PersistentCache.getInstance().save();
                        } catch (Exception e) {
                            LogUtil.logError("登录时 本地储存手机号 异常");
                        }
                        // Runs only after the cache write, and a failure in that write is logged
                        // without stopping the login.
                        onLoginSuccess(jsonObject);

                    } else {
                        ToastUtils.showTextToast(getActivity(), "登录失败");
                    }
                } catch (Exception e) {
                    Log.e("login success", "error");
                    ToastUtils.showTextToast(getActivity(), "登录失败");
                }
                hud.dismiss();
            }

            @Override
            public void onFailure(JSONObject json, int code, String msg, Exception ex) {
                try {
                    String error = "";
                    if (json != null) {
                        error = json.optString("msg");
                    }

                    // For code 3038 the toast is built from the response's "remaindays" value
                    // instead of its message; for other codes a non-empty "msg" in the body
                    // replaces the handler's message.
                    if (3038 == code) {
                        msg = "被解绑的微信号需" + json.optInt("remaindays") + "天后才可创建新账号";
                    } else if (!TextUtils.isEmpty(error)) {
                        msg = error;
                    }
                } catch (Exception e) {
                    LogUtil.logError(e.getMessage());
                }
                ToastUtils.showTextToast(getActivity(), msg);
                hud.dismiss();
            }
        });
    }

    /**
     * Loads the user from the response, then makes the AFClick calls for the user id (the
     * new-account call only when isNewUser is true), and finally notifies the listener.
     */
    private void onLoginSuccess(JSONObject jsonObject) {
        UserInfoManager.getInstance().updateFromJson(jsonObject);

        if (UserInfoManager.getInstance().isLoggedIn()) {
            AFClick.setUserInfo(UserInfoManager.getInstance().getUserId(), null, null);
            AFClick.trackActiveAccount(UserInfoManager.getInstance().getUserId());
        }

        //设置新用户 激活
        if (UserInfoManager.getInstance().isNewUser()) {
            AFClick.trackNewAccount(UserInfoManager.getInstance().getUserId());
        }

        ToastUtils.showTextToast(getActivity(), "登录成功");
        if (listener != null) {
            listener.onLoggedIn();
        }
    }


    /**
     * Must be set before a login completes, because a null listener is skipped silently and the
     * host gets no notice.
     */
    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each of the three submit actions goes through checkPermissions first and does nothing
        // when it returns false.
        switch (v.getId()) {
            case R.id.ff_lg_bottom_button: {
                switchLoginMode(!wxLoginShown);
                break;
            }
            case R.id.ff_lg_wx_submit: {
                if (checkPermissions()) {
                    wxLogin();
                }
                break;
            }
            case R.id.ff_lg_code_submit: {
                if (checkPermissions()) {
                    submitCodeLogin();
                }
                break;
            }
            case R.id.ff_lg_code_button_time: {
                if (checkPermissions()) {
                    sendCode();
                }
                break;
            }

        }

    }

    /**
     * Treats s as the masked form of lastPhone when both have the same length, the same first
     * three characters and the same characters from index 7 on. For example, "138****5678" matches
     * "13812345678": both have 11 characters, both start with "138" and both end with "5678".
     * Indexes 3 to 6 are never compared.
     */
    private boolean isMaskedMatch(String s) {
        if (lastPhone == null || TextUtils.isEmpty(lastPhone)) {
            return false;
        }

        if (s.length() != lastPhone.length()) {
            return false;
        }

        if (!s.substring(0, 3).contentEquals(lastPhone.substring(0, 3))) {
            return false;
        }

        if (!s.substring(7).contentEquals(lastPhone.substring(7))) {
            return false;
        }

        return true;
    }

    private boolean checkPermissions() {

        // Unless isThirdShown reports true, a dialog is shown whose button calls closeAd, and
        // false is returned so the caller stops.
        if (!ActivityAdManager.getInstance().isThirdShown(getContext())) {

            if ((AppCompatActivity) getActivity() != null) {

                IconDialog.showWithClickListener(getActivity().getSupportFragmentManager(), 0,
                        "权限开启", "请您允许访问您设备照片、媒体内容和文件存储以及设备信息权限", "去开启权限", null,
                        (i) -> {
                            ActivityAdManager.getInstance().closeAd(getContext());
                        });
            }
            return false;
        }
        // getDid is called before the login proceeds, and its return value is not used.
        DeviceInfo.getDid(getContext());
        return true;
    }

    private void submitCodeLogin() {

        String phone;
        // The field may hold only the masked text, so a cached number takes priority over what is
        // displayed while the field still shows it.
        if (!isMaskedMatch(this.phoneEdit.getText().toString())) {
            phone = this.phoneEdit.getText().toString();
        } else {
            phone = lastPhone;
        }


        String code = this.codeEdit.getText().toString();
        // Only the phone is validated here; the code is sent as typed, and updateSubmitState keeps
        // the button disabled while the code is empty.
        if (!TextUtil.isPhoneNumber(phone)) {
            ToastUtils.showTextToast(getActivity(), "请输入正确的手机号");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // "way" 1 selects phone-and-code login; wxLogin sends 2.
        params.put("way", "1");
        params.put("tel", phone);
        params.put("verify", code);

        login(params, 1);
    }

    private void wxLogin() {
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        if (!wx.isClientValid()) {
            ToastUtils.showTextToast(getActivity(), "未安装微信客户端");
            return;
        }

        // Clears any stored WeChat account before showUser, so every tap asks for a fresh
        // authorization.
        wx.removeAccount(true);
        wx.SSOSetting(false);  //设置false表示使用SSO授权方式
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                try {
                    String openId = (String) hashMap.get("openid");
                    String unionId = (String) hashMap.get("unionid");
                    String nickname = (String) hashMap.get("nickname");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("way", "2");
                    // Missing fields are sent as empty strings, so the map never holds null.
                    params.put("openid", openId == null ? "" : openId);
                    params.put("unionid", unionId == null ? "" : unionId);
                    params.put("wxname", nickname == null ? "" : nickname);

                    // The result is posted to the main looper because login creates a ProgressHud
                    // and shows toasts, and this callback may arrive on another thread.
                    new Handler(Looper.getMainLooper()).post(() -> login(params, 2));

                } catch (Exception e) {
                    Log.e(">>>>>login-wx", "complete");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.showTextToast(getActivity(), "微信授权失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showTextToast(getActivity(), "取消微信授权");
            }
        });
        wx.showUser(null);
    }

    /**
     * Resolves the phone the same way as submitCodeLogin and requests a code with "t" set to 1.
     * The timer button's countdown starts only in onSuccess.
     */
    private void sendCode() {
        String phone;
        if (!isMaskedMatch(this.phoneEdit.getText().toString())) {
            phone = this.phoneEdit.getText().toString();
        } else {
            phone = lastPhone;
        }
        if (!TextUtil.isPhoneNumber(phone)) {
            ToastUtils.showTextToast(getActivity(), "请输入正确的手机号");
            return;
        }

        ProgressHud hud = new ProgressHud(getActivity());
        hud.show();

        Map<String, String> params = new HashMap<>();
        params.put("t", "1");
        params.put("tel", phone);

        ApiClient.getInstance2().request(ApiRequest.verify(params), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtils.showTextToast(getActivity(), "验证码发送成功");
                hud.dismiss();
                codeTimerButton.startCountDown();
            }

            @Override
            public void onFailure(JSONObject json, int code, String msg, Exception ex) {

                try {
                    String error = "";
                    if (json != null) {
                        error = json.optString("msg");
                    }

                    if (!TextUtils.isEmpty(error)) {
                        msg = error;
                    }
                } catch (Exception e) {
                    LogUtil.logError("获取验证码-onError");
                }

                ToastUtils.showTextToast(getActivity(), msg);
                hud.dismiss();
            }
        });
    }

    private void bindListeners() {
        codeSubmit.setOnClickListener(this);
        codeTimerButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field holds masked text that no longer matches lastPhone, and the edit
                // only removed characters (count 0), both the field and lastPhone are cleared, so
                // a partly masked number is never kept. The setText("") call fires this watcher
                // again, but empty text has no "*" and stops it.
                if (s.toString().contains("*") && !isMaskedMatch(s.toString())) {
                    if (count == 0) {
                        lastPhone = "";
                        phoneEdit.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        wxSubmit.setOnClickListener(this);
        switchButton.setOnClickListener(this);
    }

    private void updateSubmitState() {
        String phone = this.phoneEdit.getText().toString();
        String code = this.codeEdit.getText().toString();

        TextUtil.isPhoneNumber(phone);

        // Enables submit only when the displayed phone passes isPhoneNumber and the code is not
        // empty.
        this.codeSubmit.setEnabled(TextUtil.isPhoneNumber(phone) && code.length() > 0);
    }

    /**
     * Span 0 opens the privacy URL and any other index opens the service URL. The title drops its
     * first and last characters, so a title of six characters passes its middle four, and the
     * resource string must be at least two characters long.
     */
    @Override
    public void onSpanClick(int i) {

        Intent intent = new Intent(getActivity(), WebActivity.class);
        String url;
        switch (i) {
            case 0: {
                String title = getString(R.string.agreement_agr1);
                intent.putExtra("title", title.substring(1, title.length() - 1));
                url = AppConstants.privacyUrl;
                break;
            }

            default: {
                String title = getString(R.string.agreement_agr2);
                intent.putExtra("title", title.substring(1, title.length() - 1));
                url = AppConstants.serviceUrl;
                break;
            }
        }

        intent.putExtra("url", url);

        startActivity(intent);
    }

    public interface LoginCallback {
        void onLoggedIn();
    }
}
