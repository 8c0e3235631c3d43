/*
 * Lets the user bind an inviter by entering an invite code or phone number, and then claims the
 * reward for the related task. The input is pre-filled from the user's source tag unless that tag
 * matches the user's own invite code. Submitting sends the code first, and only after that call
 * succeeds does it claim the reward for the taskId passed in the intent. A successful claim
 * credits the reward locally, shows a toast, and closes the screen. Any failure shows the server
 * message and keeps the screen open so the user can retry.
 */
package cn.zentetec.woolapp.Main.Task;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.util.HashMap;

import org.json.JSONObject;

public class InviteCodeActivity extends AppCompatActivity {

    EditText codeInput;
    String taskId;


    private void initView() {
        codeInput = (EditText) findViewById(R.id.aa_ic_num);
        Button submit = (Button) findViewById(R.id.aa_ic_submit);
        try{
            String inviteCode = UserInfoManager.getInstance().getSourceTag();
            // The source tag is skipped when it equals the user's own invite code, so users are
            // not offered their own code to bind.
            if(TextUtil.isNotEmpty(inviteCode) && !inviteCode.contentEquals(UserInfoManager.getInstance().getInviteCode())){
                codeInput.setText(inviteCode);
            }
        }catch (Exception e){
            LogUtil.logError(e.toString());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitecode);
        taskId = "-1";
        taskId = getIntent().getStringExtra("taskId");
        initView();
    }

    /**
     * The only check is that the input is not empty, and any non-empty text is sent to the server
     * for validation.
     */
    public void submitOnClick(View v) {
        String inviteCode = codeInput.getText().toString();
        if (!TextUtil.isNotEmpty(inviteCode)) {
            ToastUtils.showTextToast(this, "邀请码/手机号不正确");
            return;
        }

        // The two requests are chained. The reward request is built inside the success callback of
        // the binding call, so a failed binding never claims the task reward.
        ApiClient.getInstance2().get2(ApiRequest.invitedByUser(new HashMap(){{put("invite_code", inviteCode);}}), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                ApiClient.getInstance2().get2(ApiRequest.receiveTaskReward(new HashMap(){{put("taskid", taskId);}}), new ApiResponseHandler.Callback2() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            // optLong yields 0 when "rewardcoin" is absent, so the local balance
                            // is credited 0 and a coin toast with 0 is shown.
                            long coinReward = response.optLong("rewardcoin");
                            UserInfoManager.getInstance().addYmCoin(coinReward);
                            ToastUtils.showCoinToast(InviteCodeActivity.this, coinReward);
                        }
                        else {
                            // A null reward response is still treated as a successful binding: a
                            // plain success toast is shown and the screen closes without crediting
                            // coins.
                            ToastUtils.showTextToast(InviteCodeActivity.this, "绑定成功");
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(JSONObject response, int code, String msg, Exception e) {
                        // A failed reward claim leaves the screen open even though the binding
                        // call already succeeded.
                        ToastUtils.showTextToast(InviteCodeActivity.this, msg);
                    }
                });
            }

            @Override
            public void onFailure(JSONObject response, int code, String msg, Exception e) {
                ToastUtils.showTextToast(InviteCodeActivity.this, msg);
            }
        });
    }
}
