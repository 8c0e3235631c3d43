/*
 * Lets the user bind a phone number by requesting a verification code for it and then submitting
 * the phone and code together. After every edit, each text field re-evaluates whether the submit
 * button is enabled. The timer button and the submit button both send clicks to this activity's
 * onClick, which picks sendCode or submitBind by view id. Each request first checks the phone with
 * TextUtil.isPhoneNumber and shows a ProgressHud. Every callback path dismisses that dialog.
 * onCreate must run initViews before initListeners, because the listeners are attached to the
 * views that initViews looks up.
 */
package cn.zentetec.woolapp.Main.User.Bind;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.Common.CustomView.CMTimerButton;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UserChangePhoneNumActivity extends AppCompatActivity implements View.OnClickListener {
    private CMTimerButton timerButton;
    private TextView phoneEdit;
    private TextView codeEdit;
    private Button submitButton;


    /**
     * Sends way "1" with the typed phone and code to the bind request. A non-null result updates
     * the cached user info from the JSON and closes the screen, while a null result only shows the
     * failure toast and keeps the screen open. The code is not checked here; only
     * refreshSubmitState, run on each text change, disables the button while the code is empty.
     */
    private void submitBind() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        if (!TextUtil.isPhoneNumber(phone)) {
            ToastUtils.showTextToast(this, "请输入正确的手机号");
        } else {
            final ProgressHud loadingDialog = new ProgressHud(this);
            loadingDialog.show();
            // The parameter map is an anonymous HashMap subclass filled in its instance
            // initializer. phone and code can be captured from the enclosing locals because
            // neither is ever reassigned.
            ApiClient.getInstance().request(ApiRequest.bindAccount(new HashMap() {
                {
                    put("way", "1");
                    put("tel", phone);
                    put("verify", code);
                }
            }), new ApiResponseHandler.Callback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result != null) {
                            UserInfoManager.getInstance().updateFromJson(result);
                            ToastUtils.showTextToast(UserChangePhoneNumActivity.this, "绑定成功");
                            finish();
                        } else {
                            ToastUtils.showTextToast(UserChangePhoneNumActivity.this, "绑定失败");
                        }
                    } catch (Exception ex) {
                        // If updateFromJson throws, the toast and finish are skipped, so the
                        // screen stays open and only this log line records it.
                        Log.e("bind success", "error");
                    }

                    // This sits after the try/catch so the dialog is dismissed whether saving
                    // succeeds, the result is null, or updateFromJson throws.
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(JSONObject result, int resultCode, String resultMsg, Exception e) {
                    // The server's resultMsg is shown as is. Dismissing here as well means a
                    // failed request never leaves the spinner on screen.
                    ToastUtils.showTextToast(UserChangePhoneNumActivity.this, resultMsg);
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Requests a code for the typed phone with t "2". The countdown is started only in the success
     * callback, so a failed send never starts it.
     */
    private void sendCode() {
        String phone = phoneEdit.getText().toString();
        if (!TextUtil.isPhoneNumber(phone)) {
            ToastUtils.showTextToast(this, "请输入正确的手机号");
        } else {
            final ProgressHud loadingDialog = new ProgressHud(this);
            loadingDialog.show();
            ApiClient.getInstance().request(ApiRequest.verify(new HashMap() {
                {
                    put("t", "2");
                    put("tel", phone);
                }
            }), new ApiResponseHandler.Callback() {
                @Override
                public void onSuccess(JSONObject result) {
                    ToastUtils.showTextToast(UserChangePhoneNumActivity.this, "验证码发送成功");
                    timerButton.startCountDown();
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(JSONObject result, int resultCode, String resultMsg, Exception e) {
                    ToastUtils.showTextToast(UserChangePhoneNumActivity.this, resultMsg);
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Both fields call refreshSubmitState after every change, so the button always reflects the
     * current text of both fields.
     */
    private void initListeners() {
        submitButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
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
                refreshSubmitState();
            }
        });
    }

    /**
     * Auto countdown is switched off, so the timer begins only when sendCode's success callback
     * calls startCountDown.
     */
    private void initViews() {
        phoneEdit = (TextView) findViewById(R.id.aa_bd_code_edit_phone);
        codeEdit = (TextView) findViewById(R.id.aa_bd_code_edit_num);
        submitButton = (Button) findViewById(R.id.aa_bd_code_submit);
        timerButton = (CMTimerButton) findViewById(R.id.aa_bd_code_button_time);
        timerButton.setAutoCountDown(false);
    }

    // Submit is enabled only for a valid phone number and a non-empty code
    private void refreshSubmitState() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        // For example, a valid phone with an empty code keeps the button disabled. A code of just
        // spaces counts as non-empty, since only the length is tested.
        boolean enabled = TextUtil.isPhoneNumber(phone) && code.length() > 0;
        submitButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.aa_bd_code_button_time:
                sendCode();
                break;
            case R.id.aa_bd_code_submit:
                submitBind();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, since findViewById finds nothing without it.
        setContentView(R.layout.activity_userchangephonenum);
        initViews();
        initListeners();
    }
}
